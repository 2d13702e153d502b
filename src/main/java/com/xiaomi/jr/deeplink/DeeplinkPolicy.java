package com.xiaomi.jr.deeplink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Where a deep link leads: an activity of the app, or a handler in code.
 */
public class DeeplinkPolicy {

    /**
     * Decides whether a route of the pattern table serves the URL.
     */
    public interface DeeplinkMatcher {
        boolean matches(Context context, String url);
    }

    /**
     * Runs before the target is opened, and may change its extras.
     */
    public interface TargetProcessor {
        void process(Object caller, String url, Target target);
    }

    /**
     * DeeplinkUtils handles only custom and activity targets; it casts any non-custom target to
     * ActivityTarget.
     */
    public abstract static class Target {
        public final TargetProcessor processor;
        /** The URL handed to the target; null means the deep link itself. */
        public final String url;
        public final Bundle extras;

        Target(TargetProcessor processor, String url, Bundle extras) {
            this.processor = processor;
            this.url = url;
            // A copy, so a processor changing these extras never alters the caller's bundle. Never
            // null.
            this.extras = extras != null ? new Bundle(extras) : new Bundle();
        }
    }

    public static class ActivityTarget extends Target {
        public final Class<? extends Activity> activityClass;

        public ActivityTarget(Class<? extends Activity> activityClass, TargetProcessor processor,
                              String url, Bundle extras) {
            super(processor, url, extras);
            this.activityClass = activityClass;
        }
    }

    public static class CustomTarget extends Target {
        public final CustomDeeplinkHandler.Handler handler;

        public CustomTarget(CustomDeeplinkHandler.Handler handler, String url, Bundle extras) {
            // Custom targets have no processor, so openDeeplink skips the processing step for
            // them.
            super(null, url, extras);
            this.handler = handler;
        }
    }
}
