// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine: it renders
// nothing; it holds the messenger (DartExecutor) and the registered plugins.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }

    public class Plugins {
        private final List<FlutterPlugin> list = new ArrayList<>();
        private ActivityPluginBinding activityBinding;

        public void add(FlutterPlugin plugin) {
            list.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        public boolean has(Class<? extends FlutterPlugin> type) {
            for (FlutterPlugin p : list) {
                if (type.isInstance(p)) {
                    return true;
                }
            }
            return false;
        }

        public void attachToActivity(Activity activity) {
            activityBinding = new ActivityPluginBinding(activity);
            for (FlutterPlugin p : list) {
                if (p instanceof ActivityAware) {
                    ((ActivityAware) p).onAttachedToActivity(activityBinding);
                }
            }
        }

        public void detachFromActivity() {
            for (FlutterPlugin p : list) {
                if (p instanceof ActivityAware) {
                    ((ActivityAware) p).onDetachedFromActivity();
                }
            }
            activityBinding = null;
        }

        void removeAll() {
            for (FlutterPlugin p : list) {
                p.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
            }
            list.clear();
        }
    }
}
