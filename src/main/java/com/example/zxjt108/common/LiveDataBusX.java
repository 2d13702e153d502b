package com.example.zxjt108.common;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Named LiveData channels shared across the app: with(key) hands out the same channel for a key
 * until removeObserver(key) drops it.
 */
public class LiveDataBusX {

    private final Map<String, BusMutableLiveData<Object>> bus = new HashMap<>();

    private LiveDataBusX() {
    }

    public static LiveDataBusX getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * type only drives the cast; a key used with two different types shares one channel and fails
     * with ClassCastException where a value is read.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        BusMutableLiveData<Object> channel = bus.get(key);
        if (channel == null) {
            channel = new BusMutableLiveData<>();
            bus.put(key, channel);
        }
        return (BusMutableLiveData<T>) channel;
    }

    /** Drops the channel of key with its value and observers. */
    public synchronized void removeObserver(String key) {
        // Code still holding the removed channel gets nothing posted through a channel created
        // later for the same key.
        bus.remove(key);
    }

    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
    }

    /**
     * The holder class creates the instance on first getInstance; class initialisation makes this
     * thread-safe.
     */
    private static class Holder {
        private static final LiveDataBusX INSTANCE = new LiveDataBusX();
    }
}
