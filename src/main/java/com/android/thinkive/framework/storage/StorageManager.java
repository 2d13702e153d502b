/*
 * Single entry point that routes key-value calls to one DatabaseStorage for disk and one
 * MemoryStorage for memory. A value saved with an encry* method should be read back with the
 * matching get*EncryData method of the same store.
 */
package com.android.thinkive.framework.storage;

import com.android.thinkive.framework.JalvirexInitializer;

/**
 * 管理数据存储类
 */
public class StorageManager {
    // 缓存
    private MemoryStorage mMemoryStorage;
    // 持久化数据
    private DatabaseStorage mDataStorage;
    // 单例
    private final static StorageManager sInstance = new StorageManager();

    /**
     * 构造方法
     */
    private StorageManager() {
        mDataStorage = new DatabaseStorage(JalvirexInitializer.getInstance().getContext());
        mMemoryStorage = new MemoryStorage();
    }

    /**
     * 获取实例
     */
    public synchronized static StorageManager getInstance() {
        return sInstance;
    }

    /**
     * Disk and memory mark encrypted data differently, so reading it with the other store's method
     * or with a plain getter returns ciphertext.
     */
    public void encrySaveToDisk(String key, String value) {
        mDataStorage.saveEncryptData(key, value);
    }


    public void encrySaveToMemory(String key, String value) {
        mMemoryStorage.saveEncryptData(key, value);
    }

    /**
     * 从磁盘中获取数据
     */
    public String getDiskData(String key) {
        return mDataStorage.loadData(key);
    }

    /**
     * 从磁盘中获取的数据需要进行解密
     */
    public String getDiskEncryData(String key) {
        return mDataStorage.getDecryptData(key);
    }


    /**
     * 从内存中获取数据
     */
    public String getMemoryData(String key) {
        return mMemoryStorage.loadData(key);
    }

    /**
     * 从内存中获取的数据需要进行解密
     */
    public String getMemoryEncryData(String key) {
        return mMemoryStorage.getDecryptData(key);
    }


    public void removeDiskData(String key) {
        mDataStorage.removeData(key);
    }

    public void removeMemoryData(String key) {
        mMemoryStorage.removeData(key);
    }
}
