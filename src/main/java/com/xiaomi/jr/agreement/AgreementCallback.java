/*
 * Listener told whether the user agreed or disagreed in the agreement dialog.
 */
package com.xiaomi.jr.agreement;

public interface AgreementCallback {
    void onAgree();

    void onDisagree();
}
