package com.android.jalvirex.framework.util;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 偏好数据在存储卡（应用外部文件目录）上的备份，应用数据被清除后仍可读回
 */
public class SDCacheUtils {
    private static final String FILE_NAME = "tk_preferences.properties";
    private static SDCacheUtils sInstance;
    private final Properties mProperties = new Properties();
    private final File mFile;

    private SDCacheUtils(Context context) {
        // Prefers the external files directory and falls back to the internal one. Without a
        // context, nothing is written to disk and values live only in memory.
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null && context != null) dir = context.getFilesDir();
        mFile = dir == null ? null : new File(dir, FILE_NAME);
        if (mFile != null && mFile.exists()) {
            try (InputStream in = new FileInputStream(mFile)) {
                mProperties.load(in);
            } catch (Exception e) {
                // A failed load is logged, and the instance keeps whatever was read.
                Log.w("SDCacheUtils load failed:" + e.getMessage());
            }
        }
    }

    public static synchronized SDCacheUtils getInstance() {
        // Created lazily under the class lock; the context is read only on the first call.
        if (sInstance == null) sInstance = new SDCacheUtils(JalvirexInitializer.getInstance().getContext());
        return sInstance;
    }

    public synchronized void put(String key, String value) {
        // Null keys and values are ignored, since Properties rejects null.
        if (key == null || value == null) return;
        mProperties.setProperty(key, value);
        if (mFile == null) return;
        // The whole file is rewritten on every put.
        try (OutputStream out = new FileOutputStream(mFile)) {
            mProperties.store(out, null);
        } catch (Exception e) {
            Log.w("SDCacheUtils save failed:" + e.getMessage());
        }
    }

    public synchronized String getString(String key, String defValue) {
        return mProperties.getProperty(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Once a value is stored, anything other than "true" (in any case) reads as false.
        String v = getString(key, null);
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public int getInt(String key, int defValue) {
        try {
            // A stored value that is not numeric falls back to defValue.
            return Integer.parseInt(getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return Long.parseLong(getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public float getFloat(String key, float defValue) {
        try {
            return Float.parseFloat(getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
