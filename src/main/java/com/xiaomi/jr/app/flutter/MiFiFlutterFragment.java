/*
 * Flutter fragment that connects the Java channels to its own engine and serves as the
 * HybridInvoker for feature calls. configureFlutterEngine attaches ChannelManager to the engine's
 * Dart executor, then registers the handlers, the feature session and its preference listener.
 * dispatch hands hybrid actions to MessageHandler on the main looper. View destruction and engine
 * cleanup release the static session and handler state only when isTopActivity finds no match.
 */
package com.xiaomi.jr.app.flutter;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.qualitylog.QualityChannel;
import com.xiaomi.jr.scaffold.ActivityStack;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.List;
import java.util.Objects;

public class MiFiFlutterFragment extends FlutterFragment implements HybridInvoker {

    /**
     * Bound to the main looper, so dispatch may be called from any thread while the actions run on
     * the UI thread.
     */
    private Handler handler = new MessageHandler(this, Looper.getMainLooper());

    @NonNull
    public static MiFiFlutterFragment createInstance(Context context, String route) {
        boolean talkBackEnabled = isTalkBackEnabled(context);

        // Each fragment gets its own new engine. Texture rendering is used when isTalkBackEnabled
        // finds the service, and surface rendering otherwise.
        return (MiFiFlutterFragment) new NewEngineFragmentBuilder(MiFiFlutterFragment.class)
                .transparencyMode(TransparencyMode.opaque)
                .renderMode(talkBackEnabled ? RenderMode.texture : RenderMode.surface)
                .initialRoute(route)
                .build();
    }

    private void releaseFlutterResources() {
        // Unlike disposeChannels, this keeps the registered handlers and the attached channel. It
        // releases only the session, its preference listener and the Dart-side state.
        if (!isTopActivity()) {
            PreferenceBridge.removePreferenceListener(FeatureBridge.getSession());
            AppLifecycleChannel.sendCleanUp();
            FeatureBridge.releaseSession();
        }
    }

    private boolean isTopActivity() {
        Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return false;
        }
        List<Activity> activityList = ActivityStack.getInstance().getActivities();
        // Only the first activity the stack returns is compared, and by class rather than
        // identity. Another instance of the same activity class therefore also counts as a match.
        for (Activity topActivity : activityList) {
            return currentActivity.getClass().equals(topActivity.getClass());
        }
        return false;
    }

    private static void disposeChannels() {
        PreferenceBridge.removePreferenceListener(FeatureBridge.getSession());
        AppLifecycleChannel.sendCleanUp();
        FeatureBridge.releaseSession();
        ChannelManager.disposeHandlers();
        ChannelManager.resetChannel();
    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        releaseFlutterResources();
        super.cleanUpFlutterEngine(flutterEngine);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        FlutterUtils.registerPlugins(flutterEngine);
        // The channel must exist before the later steps send anything to Dart, because
        // ChannelManager.invokeMethod drops calls while it is null.
        ChannelManager.attach(Objects.requireNonNull(getFlutterEngine()).getDartExecutor());
        AppLifecycleChannel.registerExitApp();
        // init must run before addPreferenceListener, which reads the session that init creates.
        FeatureBridge.init(this, this);
        PreferenceBridge.addPreferenceListener(FeatureBridge.getSession());
        HttpChannel.registerHttpChannel();
        LogBridge.sendLog();
        QualityChannel.registerChannels();
        UpdateAttributeChannel.register();
    }

    @Override
    public void dispatch(int actionId, Object params, HybridCallback callback) {
        Message message = Message.obtain();
        message.what = actionId;
        if (callback != null) {
            // Without a callback, arg1 keeps the 0 that Message.obtain gives it, so a
            // start-for-result action would use request code 0.
            message.arg1 = callback.getCallbackId();
        }
        message.obj = params;

        handler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the hybrid dispatcher claims stop here; the rest fall through to the
        // default handling.
        if (!ActivityResultDispatcher.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Object getResult(int code) {
        return null;
    }

    public void disposeIfNotTop() {
        if (!isTopActivity()) {
            disposeChannels();
        }
    }

    @Override
    public void onDestroyView() {
        disposeIfNotTop();
        super.onDestroyView();
    }

    @Override
    public void onFlutterSurfaceViewCreated(@NonNull FlutterSurfaceView flutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView);
        UiStateBridge.reportUiState(this, flutterSurfaceView);
    }

    private static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services offering spoken feedback are scanned, and each one is matched by process
        // name.
        List<AccessibilityServiceInfo> serviceList = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (AccessibilityServiceInfo info : serviceList) {
            if ("com.google.android.marvin.talkback".equals(info.getResolveInfo().serviceInfo.processName)) {
                return true;
            }
        }
        return false;
    }
}
