/*
 * Key-value cache with two stores chosen per call by a boolean flag: a static in-process map, or a
 * persistent copy held both in app preferences and in a file under the external-storage directory
 * named after the package. witeCache writes to one store and readCache reads from the matching
 * one. On the persistent side, reads try preferences first and fall back to the file. The file
 * holds the JSON object {key: info} on its first line. Each write replaces the whole file, so a
 * file name keeps only the key written last. Writing is skipped entirely until the privacy
 * agreement is signed.
 */
package com.jalvirex.framework.support.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.PreferencesUtil;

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
	 * Shared by all callers for the life of the process; contents are never written to disk.
	 */
	private static ConcurrentHashMap<String,String> mMemaryCaches = new ConcurrentHashMap<String,String>();

	/**
	 * Creates the file if needed and truncates it to empty; IOException is printed and swallowed.
	 */
	private static void clearInfoForFile(String file) {
		File cacheFile = new File(file);
		try {
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(cacheFile);
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param cacheName   如果是文件缓存，文件名称
	 * @param cacheKey    如果是文件缓存用来保存文件的键值，如果是内存缓存，用来保存对应的值
	 * @param isMemaryCache 是否是内存缓存：true如果是内存缓存，否则为文件缓存
	 * @return 获取不到缓存信息返回空字符串
	 */
	public static String readCache(String cacheName, String cacheKey, boolean isMemaryCache){
		String jsonString = "";
		if(isMemaryCache){
			if(mMemaryCaches.containsKey(cacheKey)){
				jsonString = mMemaryCaches.get(cacheKey);
				// A key that is present but mapped to "" reads back as "-999", while an absent key
				// reads as "", so callers can tell the two apart.
				jsonString = TextUtils.isEmpty(jsonString)?"-999":jsonString;
			}
		}else{
			jsonString = PreferencesUtil.getString(
					JalvirexInitializer.getInstance().getContext(), cacheKey);

			// The file is consulted only when preferences give an empty result; if the file's
			// first line is missing or not JSON, the exception is swallowed and the preference
			// value is returned as it was.
			if (TextUtils.isEmpty(jsonString)) {
				String fileContent = readDeviceIDbySDCard(JalvirexInitializer.getInstance().getContext(),cacheName);
				try {
					JSONObject jso = new JSONObject(fileContent);
					jsonString = jso.optString(cacheKey, "");
				} catch (Exception e) {
				}
			}
		}
		
		return jsonString;
	}

	/**
	 * Returns the first line of the named file under the package folder, or null when storage is
	 * not mounted, WRITE_EXTERNAL_STORAGE is not granted, the file is empty or an I/O error
	 * occurs. As a side effect it creates the folder and an empty file when they are missing.
	 */
	public static String readDeviceIDbySDCard(Context context,String name) {
		PackageManager pm = context.getPackageManager();
		String jsonString = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		boolean hasPermission = sdCardExist && (pm.checkPermission(
				"android.permission.WRITE_EXTERNAL_STORAGE",
				AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED);
		if (sdCardExist && hasPermission) {
			File rootFile = Environment.getExternalStorageDirectory();
			File packageFile = new File(rootFile,
					AppUtil.getPackageName(context));

			if (!packageFile.exists()) {
				packageFile.mkdirs();
			}

			FileInputStream fis = null;
			BufferedReader reader = null;
			try {
				final String signFileName = packageFile.getAbsolutePath()
						+ File.separator + name;
				File datFile = new File(signFileName);
				boolean isFileExist = datFile.exists();
				if (!isFileExist) {
					datFile.createNewFile();
				}
				fis = new FileInputStream(signFileName);
				reader = new BufferedReader(new InputStreamReader(fis));

				// Only the first line is read, matching the single-line JSON that
				// writeDeviceID2SDCard produces.
				jsonString = reader.readLine();
				if (jsonString != null) {
					return jsonString;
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
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return null;
		} else {
			return null;
		}

	}

	/**
	 * Returns the value actually stored: "" when the agreement is unsigned, when info is "-999" or
	 * when key is null. For example, witeCache(n, "k", "-999", true) stores "" under "k", which
	 * readCache later reports as "-999".
	 */
	public static String witeCache(String name,String key, String info,boolean isMemaryCache) {
		boolean permitPrivacyPolicy = JalvirexInitializer.getInstance().isSignPrivacyAgreement();
		if(!permitPrivacyPolicy){
			return "";
		}
		if("-999".equals(info) || key == null){
			info = "";
		}
		if(isMemaryCache){
			// ConcurrentHashMap rejects null keys and values, hence the key check and the "" fallback.
			if (key != null) {
				mMemaryCaches.put(key, info != null?info:"");
			}
		}else{
			// An empty value is never written persistently, so it cannot clear an earlier
			// preference or file entry; with a null key info is already "", so the call returns
			// here.
			if (TextUtils.isEmpty(info)) {
				return info ;
			}
			PreferencesUtil.putString(
					JalvirexInitializer.getInstance().getContext(), key, info);
			try {
				JSONObject jso = new JSONObject();
				jso.put(key, info);
				// File errors, including JSON ones, are swallowed after the preference write has
				// already succeeded, so the two persistent copies can differ.
				writeDeviceID2SDCard(JalvirexInitializer.getInstance().getContext(),name, jso);
			} catch (Exception e) {
			}
		}

		return info;
	}

	/**
	 * Overwrites the named file with the JSON text of datesInfo when storage is mounted and write
	 * permission is granted; otherwise it does nothing.
	 */
	public static void writeDeviceID2SDCard(Context context,String name, JSONObject datesInfo) {

		boolean hasPermission = (context.getPackageManager().checkPermission(
				"android.permission.WRITE_EXTERNAL_STORAGE",
				AppUtil.getPackageInfo(context).packageName) == PackageManager.PERMISSION_GRANTED);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist && hasPermission) {
			FileOutputStream fos = null;
			BufferedWriter writer = null;
			try {
				File rootFile = Environment.getExternalStorageDirectory();
				File packageFile = new File(rootFile,
						AppUtil.getPackageName(context));
				if (!packageFile.exists()) {
					packageFile.mkdirs();
				}
				final String signFileName = packageFile.getAbsolutePath()
						+ File.separator + name;
				// The file is emptied first, and the stream opened with append false below also
				// replaces any content.
				clearInfoForFile(signFileName);
				File datFile = new File(signFileName);
				boolean isFileExist = datFile.exists();
				if (!isFileExist) {
					datFile.createNewFile();
				}
				fos = new FileOutputStream(signFileName, false);
				writer = new BufferedWriter(new OutputStreamWriter(fos));
				writer.write(datesInfo.toString());

				writer.flush();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				try {
					if (writer != null) {
						writer.close();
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
