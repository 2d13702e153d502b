/*
 * Turns a JSON share description into an ACTION_SEND intent and hands it to MiuiShare, either
 * through the chooser or through a delegate for one named sharer. setBundleProvider must be called
 * first; the bundle is fetched lazily and cached in static state, and closeShare and cleanup clear
 * that cache. buildShareIntent parses the JSON and builds the base intent. It adds image and
 * per-key overlay intents, the provider list and the sharer name as extras, which isShareAvailable
 * and showShare then read back. showShare also reports the title and URL as a "Share" event to
 * SensorsTracker, and JSON failures are logged through MifiLogAspect with the three closure
 * classes.
 */
package com.xiaomi.jr.feature.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.share.MiuiShare;
import com.miui.share.OnShareResultListener;
import com.miui.share.ShareDelegate;
import com.miui.share.ShareType;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareController {
    private static final String SHARE_EXTRA_PROVIDER = "share_extra_provider";

    /**
     * Holds the bundle from bundleProvider once a non-null one is loaded; null means nothing is
     * loaded, and closeShare and cleanup call into MiuiShare only while it is set.
     */
    private static Bundle cachedBundle = null;

    /**
     * Built once by the static initializer, so every error path can create its JoinPoint from
     * these parts.
     */
    private static JoinPoint.StaticPart statErrorLogPart;
    private static JoinPoint.StaticPart intentErrorLogPart;
    private static JoinPoint.StaticPart providersErrorLogPart;

    static {
        initJoinPoints();
    }

    public interface BundleProvider {
        Bundle getBundle();
    }
    /**
     * loadBundle dereferences this without a check, so it has to be set before any share call.
     */
    private static BundleProvider bundleProvider;

    // join points of the MifiLog.e calls that are routed through MifiLogAspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ShareController.java", ShareController.class);
        statErrorLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 98);
        intentErrorLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 135);
        providersErrorLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 279);
    }

    /**
     * Reached from the closure classes' run methods; each ends in MifiLog.e with the packed
     * message and options.
     */
    static final void logStatError(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void logIntentError(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void logProvidersError(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Releases MiuiShare and drops the cache so the next share asks the provider again; does
     * nothing if no bundle was loaded.
     */
    public static void closeShare() {
        if (cachedBundle != null) {
            MiuiShare.close();
            cachedBundle = null;
        }
    }

    private static Bundle loadBundle() {
        // A null result from the provider is not cached, so each later call asks the provider
        // again.
        if (cachedBundle == null) {
            cachedBundle = bundleProvider.getBundle();
        }
        return cachedBundle;
    }

    public static void setBundleProvider(@NonNull BundleProvider provider) {
        bundleProvider = provider;
    }

    public static void setShareResultListener(@NonNull OnShareResultListener listener) {
        MiuiShare.setOnShareResultListener(listener);
    }

    /**
     * Same guard as closeShare, but releases through MiuiShare.cleanup with a context.
     */
    public static void cleanup(Context context) {
        if (cachedBundle != null) {
            MiuiShare.cleanup(context);
            cachedBundle = null;
        }
    }

    /**
     * Returns false when no bundle is available, the data is not valid JSON, or MiuiShare gives no
     * delegate for the sharer named in the data; otherwise the delegate decides.
     */
    public static boolean isShareAvailable(Activity activity, @NonNull String data) {
        Bundle bundleData = loadBundle();

        if (bundleData == null) {
            return false;
        }

        Intent intent = buildShareIntent(data);
        if (intent == null) {
            return false;
        }

        ShareDelegate delegate = MiuiShare.newShareDelegate(activity, bundleData,
                intent.getStringExtra(SHARE_EXTRA_PROVIDER));
        return delegate != null && delegate.isShareAvailable(intent);
    }

    public static void showShare(Activity activity, @NonNull String data) {
        Bundle bundleData = loadBundle();
        if (bundleData == null) {
            return;
        }

        Intent intent = buildShareIntent(data);
        if (intent == null) {
            return;
        }

        // Runs only after buildShareIntent has parsed the same string, so the tracker only sees
        // valid JSON here.
        reportShareToSensors(data);

        String sharerName = intent.getStringExtra(SHARE_EXTRA_PROVIDER);
        // buildShareIntent stores "" when the data names no sharer, so that case opens the chooser
        // instead of a single delegate.
        if (TextUtils.isEmpty(sharerName)) {
            MiuiShare.showShareChooser(activity, intent, bundleData);
            return;
        }

        ShareDelegate delegate = MiuiShare.newShareDelegate(activity, bundleData,
                sharerName);
        // With no delegate the share is skipped.
        if (delegate != null) {
            delegate.share(intent);
        }
    }

    private static void reportShareToSensors(String data) {
        JSONObject shareJson;
        try {
            shareJson = new JSONObject(data);
        } catch (JSONException ex) {
            String message = "statShareToSensorsData exception - " + ex;
            String[] options = new String[0];
            // The message and empty options are packed with a JoinPoint into a closure whose run
            // reaches MifiLog.e; the closure goes to the aspect's around advice, and any Throwable
            // from it is rethrown unchecked.
            JoinPoint joinPoint = Factory.makeJP(statErrorLogPart, null, null, message, options);
            try {
                MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                        new ShareStatErrorLogger(new Object[]{message, options, joinPoint})
                                .linkClosureAndJoinPoint(0));
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
            return;
        }

        // The title falls back to "N/A"; the URL tries url, then imageUrl, then iconUrl, then
        // "N/A". Example: {"imageUrl":"a.png"} tracks share_title "N/A" and share_url "a.png".
        String title = shareJson.optString("subject");
        if (TextUtils.isEmpty(title)) {
            title = "N/A";
        }
        String shareUrl = shareJson.optString("url");
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareJson.optString("imageUrl");
        }
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareJson.optString("iconUrl");
        }
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "N/A";
        }

        Map<String, String> props = new HashMap<>();
        props.put("share_title", title);
        props.put("share_url", shareUrl);
        SensorsTracker.getInstance().trackEvent("Share", props);
    }

    /**
     * Intent example:
     * {
     * "text":"分享文本",
     * "subject":"分享主题",
     * "url":"分享链接",
     * "imageUrl":"分享图片",
     * "sharer": "sina"
     * }
     */
    private static Intent buildShareIntent(String data) {
        JSONObject shareJson;

        try {
            shareJson = new JSONObject(data);
        } catch (JSONException ex) {
            String message = "getShareIntent exception - " + ex;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(intentErrorLogPart, null, null, message, options);
            try {
                MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                        new ShareIntentErrorLogger(new Object[]{message, options, joinPoint})
                                .linkClosureAndJoinPoint(0));
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
            return null;
        }

        // addImageOverlays must run before the per-key merges, so that mergeOverlay reuses the
        // overlays it stored and lays the sub-object's extras over them.
        Intent intent = buildBaseIntent(shareJson);
        addImageOverlays(intent, shareJson.optString("iconUrl"), shareJson.optString("imageUrl"));

        // Each optional sub-object becomes its own base intent whose extras override a copy of the
        // main intent under that overlay key. Example: {"text":"a", key:{"text":"b"}} leaves
        // EXTRA_TEXT "a" on the main intent and stores an overlay with EXTRA_TEXT "b".
        JSONObject weibo = shareJson.optJSONObject("weibo");
        if (weibo != null) {
            mergeOverlay(intent, "com.miui.share.extra.intent_overlay_weibo_sdk", buildBaseIntent(weibo));
        }

        JSONObject wechat = shareJson.optJSONObject("wechat");
        if (wechat != null) {
            mergeOverlay(intent, "com.miui.share.extra.intent_overlay_wechat", buildBaseIntent(wechat));
        }

        JSONObject wechatTimeline = shareJson.optJSONObject("wechatTimeline");
        if (wechatTimeline != null) {
            mergeOverlay(intent, "com.miui.share.extra.intent_overlay_wechat_timeline",
                    buildBaseIntent(wechatTimeline));
        }

        JSONObject qq = shareJson.optJSONObject("qq");
        if (qq != null) {
            mergeOverlay(intent, "com.miui.share.extra.intent_overlay_qq", buildBaseIntent(qq));
        }

        JSONObject qzone = shareJson.optJSONObject("qzone");
        if (qzone != null) {
            mergeOverlay(intent, "com.miui.share.extra.intent_overlay_qq_qzone", buildBaseIntent(qzone));
        }

        // Null when providers is absent or empty, or when an element cannot be read; then no
        // provider extra is set.
        int[] providers = parseProviders(shareJson);
        if (providers != null) {
            intent.putExtra("com.miui.share.extra.providers", providers);
        }

        // save the sharer param so that showShare can resolve the delegate
        String sharer = shareJson.optString("sharer", "");
        intent.putExtra(SHARE_EXTRA_PROVIDER, sharer);

        return intent;
    }

    /**
     * Maps each providers entry through ShareType.fromString, keeping order. It returns null when
     * the array is missing or empty, and also when reading an element throws JSONException, which
     * discards values already mapped.
     */
    private static int[] parseProviders(JSONObject jsonObject) {
        JSONArray values = jsonObject.optJSONArray("providers");
        if (values != null) {
            int length = values.length();
            if (length > 0) {
                int[] providers = new int[length];
                try {
                    for (int i = 0; i < length; i++) {
                        providers[i] = ShareType.fromString((String) values.get(i));
                    }
                } catch (JSONException e) {
                    String message = "Invalid share providers. " + e.getMessage();
                    String[] options = new String[0];
                    JoinPoint joinPoint = Factory.makeJP(providersErrorLogPart, null, null, message, options);
                    try {
                        MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                                new ShareProvidersErrorLogger(new Object[]{message, options, joinPoint})
                                        .linkClosureAndJoinPoint(0));
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                    return null;
                }
                return providers;
            }
        }
        return null;
    }

    private static Intent buildBaseIntent(JSONObject intentInfo) {
        String shareText = intentInfo.optString("text");
        String shareSubject = intentInfo.optString("subject");
        String shareUrl = intentInfo.optString("url");
        String imageUrl = intentInfo.optString("imageUrl");

        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        if (!TextUtils.isEmpty(shareSubject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        }

        if (!TextUtils.isEmpty(shareUrl)) {
            intent.putExtra("com.miui.share.extra.url", shareUrl);
        }

        intent.putExtra("com.miui.share.extra.image_background", Color.WHITE);

        if (TextUtils.isEmpty(imageUrl)) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            Uri uri = Uri.parse(imageUrl);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        return intent;
    }

    @Deprecated
    private static Intent addImageOverlays(Intent intent, String iconUrl, String imageUrl) {
        if (!TextUtils.isEmpty(iconUrl)
                && !TextUtils.equals(iconUrl, imageUrl)) {
            intent.putExtra("com.miui.share.extra.intent_overlay_weibo_sdk", (Intent) intent.clone());

            Intent overlayIntent = (Intent) intent.clone();
            overlayIntent.setType("image/*");

            Uri uri = Uri.parse(iconUrl);
            if (uri != null) {
                overlayIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            intent.putExtra("com.miui.share.extra.intent_overlay_wechat", overlayIntent);
        }

        return intent;
    }

    /**
     * Starts from the overlay already stored under extraName, or else from a clone of the main
     * intent carrying every extra set so far. It then copies the overlay's extras onto it;
     * putExtras copies only extras, so the overlay's type is not carried over.
     */
    private static void mergeOverlay(Intent intent, String extraName, Intent overlay) {
        Intent overlayIntent = intent.getParcelableExtra(extraName);
        if (overlayIntent == null) {
            overlayIntent = (Intent) intent.clone();
        }
        overlayIntent.putExtras(overlay);
        intent.putExtra(extraName, overlayIntent);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown unchanged; callers write
        // throw rethrowUnchecked(...) only so that their branch is seen as ending.
        throw (T) thrown;
    }
}
