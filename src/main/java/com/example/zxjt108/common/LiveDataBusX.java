package com.example.zxjt108.common;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide message bus of named LiveData channels: with(key, type) gives the channel (made on
 * first use), removeObserver(key) drops it.
 */
public class LiveDataBusX {
    private static final LiveDataBusX INSTANCE = new LiveDataBusX();

    private final Map<String, BusMutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBusX getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        if (!bus.containsKey(key)) {
            bus.put(key, new BusMutableLiveData<>());
        }
        return (BusMutableLiveData<T>) bus.get(key);
    }

    public synchronized void removeObserver(String key) {
        bus.remove(key);
    }

    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
    }
}
