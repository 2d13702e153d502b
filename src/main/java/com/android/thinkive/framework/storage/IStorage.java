/*
 * Key-value storage contract shared by the memory and database stores, with plain and encrypted
 * read/write pairs.
 */
package com.android.thinkive.framework.storage;

public interface IStorage {
     void clear();
     String getDecryptData(String key);
     String loadData(String key);
     void removeData(String key);
     void saveData(String key, String value);
     void saveEncryptData(String key, String value);
}
