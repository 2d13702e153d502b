package com.android.jalvirex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Description: Preferences的封装类
 */
public class PreferencesUtil {
	
	/** SharedPreferences文件名 */
	public static String PREFERENCE_NAME = "jalvirex";

	/**
	 * 获取boolean数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		// Reads prefer the SharedPreferences file and fall back to SDCacheUtils only when the
		// stored value equals the default. So a value deliberately saved as the default is still
		// looked up in the cache. Any exception returns the default, or whatever was read before
		// it.
		boolean value = defValue;
		try {
			value = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
			if(value == defValue) {
				value = SDCacheUtils.getInstance().getBoolean(key, defValue);
			}
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * 获取boolean数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}
	
	/**
	 * 获取float数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static float getFloat(Context context, String key, float defValue) {
		float value = defValue;
		try {
			value = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getFloat(key, defValue);
			if(value == defValue) {
				value =  SDCacheUtils.getInstance().getFloat(key, defValue);
			}
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * 获取float数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static float getFloat(Context context, String key) {
		// -1 is the default, so a stored -1 also triggers the cache lookup.
		return getFloat(context, key, -1);
	}
	
	/**
	 * 获取int数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getInt(Context context, String key, int defValue) {
		int value = defValue;
		try {
			value = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
			if(value == defValue) {
				value =  SDCacheUtils.getInstance().getInt(key, defValue);
			}
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * 获取int数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt(Context context, String key) {
		return getInt(context, key, -1);
	}
	
	/**
	 * 获取long数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getLong(Context context, String key, long defValue) {
		long value = defValue;
		try {
			value = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
			if(value == defValue) {
				value =  SDCacheUtils.getInstance().getLong(key, defValue);
			}
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * 获取long数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLong(Context context, String key) {
		return getLong(context, key, -1);
	}
	
	/**
	 * 获取String数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString(Context context, String key, String defValue) {
		String value = defValue;
		try {
			value = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
			// Empty and null defaults are treated alike. With a null default, an empty stored
			// string still falls through to the cache.
			if(TextUtils.equals(defValue, value) || ( TextUtils.isEmpty(defValue) && TextUtils.isEmpty(value))) {
				value = SDCacheUtils.getInstance().getString(key, defValue);
			}
		} catch(Exception e) {
			
		}
		return value;
	}
	
	/**
	 * 获取String数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		// Null default: a missing key from both stores returns null.
		return getString(context, key, null);
	}

	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putBoolean(Context context,String key,boolean value) {
		// Every write goes to both stores. The cache copy is skipped for an empty key, while the
		// preference write still happens.
		SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		sp.putBoolean(key, value);
		if(!TextUtils.isEmpty(key)) {
		    // The cache stores values as text, e.g. true becomes "true", and the typed getters
		    // read them back from it.
		    SDCacheUtils.getInstance().put(key, String.valueOf(value));
		}
		// commit is synchronous; the return value reports only the preference write, not the cache
		// write.
		return sp.commit();
	}
	
	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putFloat(Context context,String key,float value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		sp.putFloat(key, value);
		if(!TextUtils.isEmpty(key)) {
		    SDCacheUtils.getInstance().put(key, String.valueOf(value));
		}
		return sp.commit();
	}
	
	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putInt(Context context,String key,int value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		sp.putInt(key, value);
		if(!TextUtils.isEmpty(key)) {
            SDCacheUtils.getInstance().put(key, String.valueOf(value));
		}
		return sp.commit();
	}
	
	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putLong(Context context,String key,long value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		sp.putLong(key, value);
		if(!TextUtils.isEmpty(key)) {
            SDCacheUtils.getInstance().put(key, String.valueOf(value));
		}
		return sp.commit();
	}
	
	/**
	 * 保存数据
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putString(Context context,String key,String value) {
		SharedPreferences.Editor sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		sp.putString(key, value);
		if(!TextUtils.isEmpty(key)) {
            SDCacheUtils.getInstance().put(key, value);
		}
		return sp.commit();
	}
}
