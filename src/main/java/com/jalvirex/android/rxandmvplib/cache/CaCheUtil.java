/*
 * Stores objects as JSON strings in the framework's DatabaseStorage and reads them back as typed
 * objects. One shared Jackson ObjectMapper does both directions. Each call builds a new storage on
 * the JalvirexInitializer context, so that initializer must already hold a context. Reads answer
 * null rather than throwing, and a save reports failure as false.
 */
package com.jalvirex.android.rxandmvplib.cache;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.storage.DatabaseStorage;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class CaCheUtil {


    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // Reading is lenient: JSON keys with no matching property are skipped, and a single value
        // where a collection is expected is wrapped, so a stored object read as a list gives a
        // one-element list.
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    }

    /**
     * 获取缓冲，字符串转javabean
     */
    public static <T> T getCache(String name,Class<T> clas){
        T value = null;
        String cache = getCacheData(name);
        // Null comes back both when nothing is stored under the name and when the stored text
        // fails to parse; in the second case the printed stack trace is the only sign.
        if (cache != null){
            try {
                value = mapper.readValue(cache,clas);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private static String getCacheData(String keyName) {
        DatabaseStorage storage = new DatabaseStorage(JalvirexInitializer.getInstance().getContext());
        return storage.loadData(keyName);
    }

    /**
     * 拿取缓冲的集合
     */
    public static <T> T getCacheList(String keyName,TypeReference<T> typeReference){
        T value = null;
        String cache = getCacheData(keyName);
        if (cache != null){

            try {
                // The TypeReference keeps the generic type, so a subclass such as new
                // TypeReference<List<Foo>>(){} yields a List of Foo rather than a list of maps.
                value = mapper.readValue(cache,typeReference);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;

    }

    /**
     * 储蓄信息
     */
    public static boolean saveCache(String name ,Object object){
        DatabaseStorage storage = new DatabaseStorage(JalvirexInitializer.getInstance().getContext());
        try {
            String jsonData = mapper.writeValueAsString(object);
            storage.saveData(name,jsonData);

        } catch (IOException e) {
            e.printStackTrace();
            // False is returned only when the try block throws IOException, such as when the
            // object cannot be serialized; otherwise the JSON is written under the name.
            return false;
        }
        return true;
    }
}
