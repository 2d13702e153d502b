/*
 * String and boolean key-value store that AppHost exposes and SearchHistory persists through.
 */
package com.xiaomi.jr.base;

public interface UserPreference {

    String getString(String key);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void remove(String key);

    boolean getBoolean(String key, boolean defaultValue);

}
