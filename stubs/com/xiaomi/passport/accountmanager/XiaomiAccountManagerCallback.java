package com.xiaomi.passport.accountmanager;

import android.os.Bundle;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public interface XiaomiAccountManagerCallback {
    void run(XiaomiAccountManagerFuture<Bundle> future);
}
