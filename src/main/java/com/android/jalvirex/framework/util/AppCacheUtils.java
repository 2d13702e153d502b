/*
 * A two-tier key-value cache. Temporary values live in an in-process map. Persistent values go to
 * shared preferences and are mirrored as a one-line JSON object in a file, inside a directory
 * named after the package on external storage. Persistent reads consult the file only when
 * preferences yield an empty value, while writes update both stores. Nothing is written until the
 * privacy agreement is signed.
 */
package com.android.jalvirex.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppCacheUtils {

	/**
	 * Holds only the isCacheNow entries and lasts as long as the process. The concurrent map lets
	 * threads share it, but it rejects null keys and values.
	 */
	private static ConcurrentHashMap<String, String> mMemaryCaches = new ConcurrentHashMap<>();

    /**
     * Truncates the file to zero length, creating it if it is absent. An IOException is only
     * printed.
     */
    private static void clearInfoForFile(String file) {
        File hFile = new File(file);
        try {
            if (!hFile.exists()) {
                hFile.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(hFile);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * For the in-memory tier, an absent key yields "", while a key stored with an empty value
	 * yields "-999". This lets callers tell "never set" from "set but empty".
	 */
	public static String readCache(String fileName, String key, boolean isCacheNow) {
		if (isCacheNow) {
			if (mMemaryCaches.containsKey(key)) {
				String value = mMemaryCaches.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "-999";
				}
				return value;
			} else {
				return "";
			}
		} else {
			String value = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), key);
			if (TextUtils.isEmpty(value)) { // 偏好设置中没有时,从缓存文件中读取
				// A null or malformed file line throws inside the try and is swallowed, so the
				// result stays whatever preferences returned.
				String str = readDeviceIDbySDCard(JalvirexInitializer.getInstance().getContext(), fileName);
				try {
					JSONObject obj = new JSONObject(str);
					// The file holds only the last key written, so a lookup of any other key gives
					// "".
					value = obj.optString(key, "");
				} catch (Exception e) {

				}
			}
			return value;
		}
	}

	/**
	 * Returns the file's first line, or null when storage is not mounted, the permission is
	 * denied, the file is empty, or reading fails. As a side effect it creates the directory and
	 * an empty file.
	 */
	public static String readDeviceIDbySDCard(Context context, String fileName) {
		PackageManager pm = context.getPackageManager();
		InputStreamReader isr;
		BufferedReader in = null;
		FileInputStream fis = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED) {
			File storageDir = Environment.getExternalStorageDirectory();
			File appDir = new File(storageDir, AppUtil.getPackageName(context));
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			try {
				String filename = appDir.getAbsolutePath() + File.separator + fileName;
				File deviceIdFile = new File(filename);
				if (!deviceIdFile.exists()) {
					deviceIdFile.createNewFile();
				}
				fis = new FileInputStream(filename);
				isr = new InputStreamReader(fis);
				in = new BufferedReader(isr);
				String line = in.readLine();
				if (line != null) {
					return line;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 移除 key 值
	 *
	 * @param key
	 */
	public static void removeCache(String key) {
		// Only the memory tier is affected; preferences and the file keep the key.
		if (mMemaryCaches.containsKey(key)) {
			mMemaryCaches.remove(key);
		}
	}

	/**
	 * 写入缓存
	 *
	 * @param fileName
	 * @param key
	 * @param value
	 * @param isCacheNow
	 *            是否为临时使用,不进行持久化
	 */
	public static String witeCache(String fileName, String key, String value, boolean isCacheNow) {
	    // Returns "" and stores nothing, in either tier, until the agreement is signed.
	    if(!JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
	        return "";
        }
		// Maps the "-999" read marker back to "", so the marker is never stored. A null key also
		// empties the value, which sends the persistent path to its early return.
		if ("-999".equals(value) || key == null) {
			value = "";
		}
		if (isCacheNow) {
			if (key != null) {
				// The map refuses nulls, so a null value is stored as "".
				mMemaryCaches.put(key, value != null ? value : "");
			}
		} else {
			// Empty values are never persisted, so this path cannot clear a stored key.
			if (TextUtils.isEmpty(value)) {
				return value;
			}
			PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), key, value);
			try {
				JSONObject obj = new JSONObject();
				obj.put(key, value);
				// The file is rewritten with this single key, discarding any key written before.
				writeDeviceID2SDCard(JalvirexInitializer.getInstance().getContext(), fileName, obj);
			} catch (Exception e) {

			}
		}
		return value;
	}

	public static void writeDeviceID2SDCard(Context context, String fileName, JSONObject obj) {
		boolean writePermission = (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED) ? true
				: false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && writePermission) {
			File storageDir = Environment.getExternalStorageDirectory();
			File appDir = new File(storageDir, AppUtil.getPackageName(context));
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			BufferedWriter out = null;
			FileOutputStream fos = null;
			try {
				String filePath = appDir.getAbsolutePath() + File.separator + fileName;
				// Empties the file first; the stream opened below also overwrites from the start.
				clearInfoForFile(filePath);
				File deviceIdFile = new File(filePath);
				if (!deviceIdFile.exists()) {
					deviceIdFile.createNewFile();
				}
				fos = new FileOutputStream(filePath, false);
				out = new BufferedWriter(new OutputStreamWriter(fos));
				out.write(obj.toString());
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
