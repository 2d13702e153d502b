/*
 * Backs IStorage with the ThinkiveDatabase key-value table. Plain calls pass straight through,
 * while the encrypted pair stores AES-encrypted, Base64-encoded text with no marker, so reads try
 * to decrypt and fall back to the stored text.
 */
package com.android.thinkive.framework.storage;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.db.ThinkiveDatabase;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.jalvirex.framework.util.Log;

/**
 * 将数据存入数据库
 */
public class DatabaseStorage implements IStorage {
    // 数据库
    private ThinkiveDatabase mJalvirexDatabase;

    /**
     * 构造方法
     */
    public DatabaseStorage(Context context) {
        mJalvirexDatabase = ThinkiveDatabase.getInstance(context);
    }

    /**
     * 清除持久化数据
     */
    @Override
    public void clear() {
        mJalvirexDatabase.deleteAllMapData();
    }


    /**
     * 获取数据库中加密的数据并解密，解密失败时返回源数据
     */
    @Override
    public String getDecryptData(String key) {
        // Any exception from decoding or decrypting, and an empty decode result, return the stored
        // text unchanged, so a value written with saveData can also be read here.
        String base64Data = mJalvirexDatabase.getMapData(key);
        try {
            byte[] byteData = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
            if (byteData != null && byteData.length > 0) {
                return new String(AESUtil.decrypt(byteData, Constant.AES_KEY.getBytes()));
            }
        } catch (Exception e) {
            Log.w("DatabaseStorage 尝试解密数据失败，直接返回源数据。");
        }

        return base64Data;
    }

    /**
     * 获取数据库中的数据
     */
    @Override
    public String loadData(String key) {
        return mJalvirexDatabase.getMapData(key);
    }

    @Override
    public void removeData(String key) {
        mJalvirexDatabase.deleteMapData(key);
    }

    @Override
    public void saveData(String key, String value) {
        mJalvirexDatabase.insertMapData(key, value);
    }

    /**
     * 将数据加密后存入数据库中
     */
    @Override
    public void saveEncryptData(String key, String value) {
        String data = value;
        // An empty key or value skips encryption and is stored as given; if encryption throws, the
        // plaintext is stored instead and getDecryptData later returns it through its fallback.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                data = android.util.Base64.encodeToString(AESUtil.encrypt(value.getBytes(), Constant.AES_KEY.getBytes()),
                        android.util.Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mJalvirexDatabase.insertMapData(key, data);
    }
}
