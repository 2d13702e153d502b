package com.xiaomi.jr.scaffold.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;

import org.aspectj.lang.JoinPoint;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the scaffold Configuration from a URL on a worker thread and keeps the last good copy
 * in the app's files ("scaffold_config.json"), so a failed load falls back to it.
 */
public class ConfigLoader {

    public interface ConfigLoadListener {
        void onSuccess();

        void onFail();

        void onComplete();
    }

    private static final String CACHE_FILE = "scaffold_config.json";
    private static Configuration sConfiguration;
    private final Context context;

    public ConfigLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public void load(final String url, final ConfigLoadListener listener) {
        ThreadUtils.execute(() -> {
            File cache = new File(context.getFilesDir(), CACHE_FILE);
            String json = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    json = new String(FileUtils.toByteArray(in), "UTF-8");
                }
                if (new Gson().fromJson(json, Configuration.class) == null) {
                    throw new IllegalStateException("empty config");
                }
                new UpdateTask(cache).apply(json);
            } catch (Exception e) {
                onFinish(this, "config load failed: " + e, new String[0], null);
                json = cache.exists() ? FileUtils.readString(cache.getAbsolutePath()) : null;
            }
            Configuration configuration = null;
            try {
                configuration = json != null ? new Gson().fromJson(json, Configuration.class) : null;
            } catch (Exception e) {
                new RemoveTask(cache).apply();
            }
            if (configuration != null) {
                sConfiguration = configuration;
                listener.onSuccess();
            } else {
                listener.onFail();
            }
            listener.onComplete();
        });
    }

    static final void onFinish(ConfigLoader loader, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /** Stores a loaded configuration as the cached copy. */
    static class UpdateTask {
        private final File cache;

        UpdateTask(File cache) {
            this.cache = cache;
        }

        void apply(String json) {
            FileUtils.writeString(cache.getAbsolutePath(), json);
            invokeBody(this, "config cached: " + cache, new String[0], null);
        }

        static final void invokeBody(UpdateTask task, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }
    }

    /** Drops a cached configuration that can't be read. */
    static class RemoveTask {
        private final File cache;

        RemoveTask(File cache) {
            this.cache = cache;
        }

        void apply() {
            FileUtils.deleteIfExists(cache);
            invokeBody(this, "bad config removed: " + cache, new String[0], null);
        }

        static final void invokeBody(RemoveTask task, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }
    }
}
