package com.xiaomi.jr.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Opens deep links through the DeeplinkConfig routes.
 */
public class DeeplinkUtils {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TRANSITION = "transition";
    public static final String EXTRA_REQUEST_CODE = "__mifi_request_code";
    public static final String EXTRA_INTENT_FLAGS = "__mifi_intent_flags";

    public static boolean openDeeplink(Object caller, String title, String url) {
        return openDeeplink(caller, title, url, null, null);
    }

    public static boolean openDeeplink(Object caller, String title, String url, String transition) {
        return openDeeplink(caller, title, url, transition, null);
    }

    /**
     * Routes the link: exact routes first (by the link without query), then the patterns, then
     * the default route. Returns false when nothing serves it or nothing could be opened.
     */
    public static boolean openDeeplink(Object caller, String title, String url, String transition, Bundle extras) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = processUrl(caller, url);
        DeeplinkPolicy.Target target = route(caller, url);
        if (target == null) {
            return false;
        }
        if (target.processor != null) {
            target.processor.process(caller, url, target);
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_URL, target.url != null ? target.url : url);
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        if (transition != null) {
            intent.putExtra(EXTRA_TRANSITION, transition);
        }
        intent.putExtras(target.extras);
        if (extras != null) {
            intent.putExtras(extras);
            intent.putExtra(EXTRA_URL, target.url != null ? target.url : url);
        }
        if (target instanceof DeeplinkPolicy.CustomTarget) {
            ((DeeplinkPolicy.CustomTarget) target).handler.handle(caller, intent);
            return true;
        }
        Context context = Utils.toContext(caller);
        if (context == null) {
            return false;
        }
        intent.setClass(context, ((DeeplinkPolicy.ActivityTarget) target).activityClass);
        int flags = intent.getIntExtra(EXTRA_INTENT_FLAGS, 0);
        if (flags != 0) {
            intent.addFlags(flags);
        }
        return startActivity(caller, intent);
    }

    /**
     * The target that the routes give for the link, or null.
     */
    public static DeeplinkPolicy.Target resolve(Object caller, String url) {
        return TextUtils.isEmpty(url) ? null : route(caller, processUrl(caller, url));
    }

    private static DeeplinkPolicy.Target route(Object caller, String url) {
        String normal = DeeplinkConfig.sUrlTranslator != null ? DeeplinkConfig.sUrlTranslator.toNormal(url) : url;
        DeeplinkConfig.RouteBuilder builder = DeeplinkConfig.sSimpleRoutes.get(stripQuery(normal));
        if (builder == null) {
            Context context = Utils.toContext(caller);
            for (Map.Entry<DeeplinkPolicy.DeeplinkMatcher, DeeplinkConfig.RouteBuilder> e
                    : DeeplinkConfig.sPatternRoutes.entrySet()) {
                if (e.getKey().matches(context, url)) {
                    builder = e.getValue();
                    break;
                }
            }
        }
        if (builder == null) {
            builder = DeeplinkConfig.sDefaultRouteBuilder;
        }
        return builder != null ? builder.build(url) : null;
    }

    private static String processUrl(Object caller, String url) {
        String replacement = DeeplinkConfig.sDeprecatedLinks.get(url);
        if (replacement != null) {
            url = replacement;
        }
        if (DeeplinkConfig.sDeeplinkProcessor != null) {
            url = DeeplinkConfig.sDeeplinkProcessor.process(caller, url);
        }
        if (DeeplinkConfig.sUrlTranslator != null) {
            url = DeeplinkConfig.sUrlTranslator.toEnv(url);
        }
        return url;
    }

    private static String stripQuery(String url) {
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return url.substring(0, end);
    }

    /**
     * Opens a link in another app (the browser). When none takes it, the fallback link is opened
     * in the app.
     */
    public static boolean openExternalUrl(Object caller, String url, String fallback) {
        Context context = Utils.toContext(caller);
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (startActivity(caller, intent)) {
                return true;
            }
        }
        return !TextUtils.isEmpty(fallback) && openDeeplink(caller, null, fallback);
    }

    public static boolean openExternalUrl(Object caller, String url) {
        return openExternalUrl(caller, url, null);
    }

    public static boolean startActivity(Object caller, Class<? extends Activity> activityClass) {
        Context context = Utils.toContext(caller);
        return context != null && startActivity(caller, new Intent(context, activityClass));
    }

    /**
     * Starts the intent from the caller, for a result when it carries a request code and the
     * caller is an activity or fragment. Returns false when nothing could be started.
     */
    public static boolean startActivity(Object caller, Intent intent) {
        if (intent == null) {
            return false;
        }
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        try {
            if (caller instanceof Activity) {
                if (requestCode > 0) {
                    ((Activity) caller).startActivityForResult(intent, requestCode);
                } else {
                    ((Activity) caller).startActivity(intent);
                }
            } else if (caller instanceof Fragment) {
                if (requestCode > 0) {
                    ((Fragment) caller).startActivityForResult(intent, requestCode);
                } else {
                    ((Fragment) caller).startActivity(intent);
                }
            } else {
                Context context = Utils.toContext(caller);
                if (context == null) {
                    return false;
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
