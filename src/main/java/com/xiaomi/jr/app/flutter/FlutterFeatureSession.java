/*
 * Hybrid context for the Flutter fragment, keyed by the fragment's hash code. It forwards feature
 * responses to Dart as feature callbacks and logs under the "flutter " tag.
 */
package com.xiaomi.jr.app.flutter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.hybrid.HybridResponse;

public class FlutterFeatureSession extends HybridContext {

    public FlutterFeatureSession(Activity activity, Fragment target, HybridInvoker caller) {
        super(target.hashCode(), activity, target, caller);
    }

    @Override
    public void callback(HybridResponse response, Object keep) {
        // keep is passed on as the Dart callback id; when it is empty the response is dropped. The
        // response is turned into a string before the post, and a null response reaches Dart as
        // null.
        if (TextUtils.isEmpty((String)keep)) {
            return;
        }
        final String result = response != null ? response.toString() : null;
        ThreadUtils.post(() -> {
            FeatureBridge.sendFeatureCallback((String) keep, result, null);
        });
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void log(String data) {
        MifiLog.log("flutter ", data);
    }
}
