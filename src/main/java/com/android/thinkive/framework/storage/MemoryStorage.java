/*
 * Keeps key-value strings in one static map shared by every instance, so data saved through one
 * MemoryStorage is visible to all until removed, cleared or the process ends. Encrypted entries
 * carry an "encrypt_aes:" prefix so getDecryptData can tell them from plain ones.
 */
package com.android.thinkive.framework.storage;

import android.text.TextUtils;

import com.android.jalvirex.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.jalvirex.framework.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 将数据存入内存缓存
 */
public class MemoryStorage implements IStorage {
    // 临时保存
    private static ConcurrentHashMap<String, String> dataCache = new ConcurrentHashMap<String, String>();

    /**
     * 清除缓存数据
     */
    @Override
    public void clear() {
        dataCache.clear();
    }

    /**
     * 获取缓存中加密的数据并解密
     */
    @Override
    public String getDecryptData(String key) {
        // Missing and empty entries both come back as "", never null.
        String value = dataCache.get(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String encryKey = "encrypt_aes:";
        // Only prefixed values are decrypted; plain values return as stored. If decoding or
        // decrypting fails, the value is returned with the prefix already stripped.
        if (value.startsWith(encryKey)) {
            value = value.replace(encryKey, "");
            try {

                byte[] base64Data = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
                if (base64Data != null && base64Data.length > 0) {
                    value = new String(AESUtil.decrypt(base64Data, Constant.AES_KEY.getBytes()));
                }
            } catch (Exception e) {
                Log.w("MemoryStorage 尝试解密数据失败，直接返回源数据。");
            }
        }
        return value;
    }

    /**
     * 获取缓存中的数据
     */
    @Override
    public String loadData(String key) {
        String value = dataCache.get(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    @Override
    public void removeData(String key) {
        dataCache.remove(key);
    }

    @Override
    public void saveData(String key, String value) {
        if (key == null || TextUtils.isEmpty(key)) {
            Log.w("error,save data key = null 0r key = empty");
            return;
        }
        // ConcurrentHashMap rejects null values, so null is kept as "" and later reads cannot tell
        // the two apart.
        if (value == null) {
            value = "";
        }
        dataCache.put(key, value);

    }

    /**
     * 将数据加密后存入缓存中
     */
    @Override
    public void saveEncryptData(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        String encryKey = "encrypt_aes:";
        if (TextUtils.isEmpty(value)) {
            dataCache.put(key, "");
            return;
        }
        // If encryption throws, nothing is written and any earlier value for the key stays in
        // place.
        try {
            byte[] bytes = AESUtil.encrypt(value.getBytes(), Constant.AES_KEY.getBytes());
            String base64Value = android.util.Base64.encodeToString(bytes,
                    android.util.Base64.DEFAULT);
            value = encryKey + base64Value;
            dataCache.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
