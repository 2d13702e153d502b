/*
 * Sets up feature invocation from Dart. init builds a FlutterFeatureSession for the fragment,
 * wraps it in one HybridActionDispatcher, and registers both the single and batch invoke handlers
 * on that dispatcher. Results go back to Dart as feature_callback calls through
 * sendFeatureCallback. The session is static, so init must run before getSession is used, and
 * releaseSession clears it.
 */
package com.xiaomi.jr.app.flutter;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.hybrid.HybridActionDispatcher;
import com.xiaomi.jr.hybrid.HybridInvoker;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class FeatureBridge {
    private static final String INVOKE_FEATURE_METHOD = "invoke_feature";
    private static final String FEATURE_CALLBACK_METHOD = "feature_callback";

    private static final String BATCH_INVOKE_FEATURE_METHOD = "batch_invoke_feature";

    private static FlutterFeatureSession session;

    public static void init(Fragment fragment, HybridInvoker invoker) {
        session = new FlutterFeatureSession(fragment.getActivity(), fragment, invoker);
        HybridActionDispatcher dispatcher = new HybridActionDispatcher(session);
        ChannelManager.registerHandler(INVOKE_FEATURE_METHOD, new InvokeFeatureHandler(dispatcher));
        ChannelManager.registerHandler(BATCH_INVOKE_FEATURE_METHOD, new BatchInvokeFeatureHandler(dispatcher));
    }

    public static FlutterFeatureSession getSession() {
        return session;
    }

    public static void sendFeatureCallback(String callbackId, String value, MethodChannel.Result result) {
        List<String> args = new ArrayList<>();
        args.add(callbackId);
        args.add(value);
        ChannelManager.invokeMethod(FEATURE_CALLBACK_METHOD, args, result);
    }

    public static void releaseSession() {
        if (session != null) {
            session.release();
            // After the field is nulled, getSession returns null until init runs again.
            session = null;
        }
    }
}
