package com.priberio.lib.event;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticky events by key over LiveData: each key keeps its last value, which a later observer
 * receives as soon as it observes.
 */
public class LiveBus {

    private static final LiveBus DEFAULT = new LiveBus();

    private final Map<String, MutableLiveData<Object>> events = new HashMap<>();

    public static LiveBus getDefault() {
        return DEFAULT;
    }

    /**
     * Keeps the value under the key; it reaches the observers on the main thread.
     */
    public void postStickyEvent(String key, Object value) {
        event(key).postValue(value);
    }

    @SuppressWarnings("unchecked")
    public <T> LiveData<T> stickySubscribe(String key, Class<T> type) {
        return (LiveData<T>) (LiveData<?>) event(key);
    }

    private synchronized MutableLiveData<Object> event(String key) {
        MutableLiveData<Object> event = events.get(key);
        if (event == null) {
            event = new MutableLiveData<>();
            events.put(key, event);
        }
        return event;
    }
}
