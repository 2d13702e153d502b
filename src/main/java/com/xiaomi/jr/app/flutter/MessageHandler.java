/*
 * Runs the hybrid actions that MiFiFlutterFragment.dispatch queues on the main looper. Each
 * Message carries the action id in what, the parameters in obj and the callback id in arg1. Ids
 * other than the two cases below are only logged.
 */
package com.xiaomi.jr.app.flutter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.Map;

class MessageHandler extends Handler {

    final MiFiFlutterFragment fragment;

    MessageHandler(MiFiFlutterFragment fragment, Looper looper) {
        super(looper);

        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        MifiLog.d("mFlutterEventHandler handleMessage - " + msg.what);

        switch (msg.what) {
            // open a deeplink
            case 3:
                // An unchecked cast: obj must be a String map holding title, url and transition,
                // and any missing key comes through as null.
                Map<String, String> params = (Map<String, String>) msg.obj;
                String title = params.get("title");
                String url = params.get("url");
                String transition = params.get("transition");
                DeeplinkUtils.openDeeplink(fragment, title, url, transition);
                break;
            // start a page for its result; arg1, the callback's id, is the request code
            case 24:
                // The message is skipped when the fragment is detached or obj is not an Intent.
                if (fragment.getActivity() != null && msg.obj instanceof Intent) {
                    fragment.startActivityForResult((Intent) msg.obj, msg.arg1);
                }
                break;
        }
    }
}
