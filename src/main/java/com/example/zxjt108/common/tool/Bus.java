/*
 * Static helpers over the LiveDataBusX singleton. Each string key selects a typed
 * BusMutableLiveData channel, and postInfo and getInfo are string shortcuts over the channel that
 * tag returns.
 */
package com.example.zxjt108.common.tool;

import com.example.zxjt108.common.LiveDataBusX;

public class Bus {
    public static void postInfo(String key,String value){
        tag(key,String.class).postValue(value);
    }

    /**
     * postValue delivers on the main thread later, so a read straight after postInfo may still
     * return the older value, or null if nothing was set.
     */
    public static String getInfo(String key){
        return LiveDataBusX.getInstance().with(key, String.class).getValue();
    }

    public static void removeObserver(String key){
        LiveDataBusX.getInstance().removeObserver(key);
    }


    public static <T>  LiveDataBusX.BusMutableLiveData<T> tag(String key, Class<T> clazz){
        return  LiveDataBusX.getInstance().with(key, clazz);
    }
}
