/*
 * Process-wide holder for a map from names to string lists, persisted as JSON in an app-private
 * file. init builds the singleton and, if the file exists, loads it on a background thread.
 * setConfigMap replaces the contents and writes a copy back, deleting the file when the map is
 * empty.
 */
package com.xiaomi.jr.feature.data;

import android.content.Context;

import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FunctionConfig {
    private static final String FILE_NAME = "function_config";

    public static final String FEATURE_SETTINGS_KEY = "featureSettings";

    private static volatile FunctionConfig instance;

    private Context context;

    private Map<String, ArrayList<String>> configMap;

    private FunctionConfig(Context context) {
        this.context = context;
        configMap = new HashMap<>();
        File file = new File(this.context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            // Loading is asynchronous, so the map can still be empty for a short time after init
            // returns.
            ThreadUtils.execute(() -> {
                Map<String, ArrayList<String>> map = Utils.jsonToMapArrayList(
                        FileUtils.readFile(file.getAbsolutePath()));
                if (map != null) {
                    configMap.putAll(map);
                }
            });
        }
    }

    public static void init(Context context) {
        // Each call replaces the singleton and reloads from disk.
        instance = new FunctionConfig(context);
    }

    /**
     * Returns null until init has been called.
     */
    public static FunctionConfig getInstance() {
        return instance;
    }

    // Writes a snapshot of the config in the background; an empty config removes the file
    private void saveToFile() {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        // A copy is taken on the calling thread so the background write sees a fixed snapshot,
        // unaffected by later edits.
        map.putAll(configMap);

        ThreadUtils.execute(() -> {
            File file = new File(this.context.getFilesDir(), FILE_NAME);
            if (map.isEmpty()) {
                file.delete();
            } else {
                JSONObject json = Utils.mapArrayListToJson(map);
                FileUtils.writeFile(file.getAbsolutePath(), json.toString());
            }
        });
    }

    public Map<String, ArrayList<String>> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, ArrayList<String>> configMap) {
        // Passing the map returned by getConfigMap skips the clear, which would otherwise empty it
        // before copying. Passing null empties the config, and the save then deletes the file.
        if (configMap != this.configMap) {
            this.configMap.clear();
            if (configMap != null) {
                this.configMap.putAll(configMap);
            }
        }

        saveToFile();
    }
}
