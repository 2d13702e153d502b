/*
 * Base view contract; every view reports failures through onFailure.
 */
package com.jalvirex.android.rxandmvplib.mvp;

public interface IMvpView {
    void onFailure(Throwable throwable);
}
