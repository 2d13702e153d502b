/*
 * Indexes objects by an id equal to their hashCode and groups them by owner so they can be
 * released together; both maps are concurrent, and a null object or owner throws.
 */
package com.xiaomi.jr.common.lifecycle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectRegistry {

    private static Map<Integer, Object> objectsById = new ConcurrentHashMap<>();
    private static Map<Object, List<Object>> objectsByOwner = new ConcurrentHashMap<>();

    public static Integer register(Object object, Object owner) {
        Integer id = object.hashCode();

        // Distinct objects with equal hash codes share an id: the second is not yet a stored
        // value, so put replaces the first under that id.
        if (!objectsById.values().contains(object)) {
            objectsById.put(id, object);
        }

        if (!objectsByOwner.containsKey(owner)) {
            objectsByOwner.put(owner, new CopyOnWriteArrayList<Object>());
        }
        if (!objectsByOwner.get(owner).contains(object)) {
            objectsByOwner.get(owner).add(object);
        }

        return id;
    }

    public static void unregister(Integer id) {
        Object object = objectsById.remove(id);

        // Every owner is scanned because the object may be listed under several owners; an owner
        // whose list becomes empty is removed.
        for (Object owner : objectsByOwner.keySet()) {
            List<Object> list = objectsByOwner.get(owner);
            if (list.contains(object)) {
                list.remove(object);
            }
            if (list.isEmpty()) {
                objectsByOwner.remove(owner);
            }
        }
    }

    /**
     * Drops the id of each listed object even if another owner still lists that object.
     */
    public static void unregisterOwner(Object owner) {
        if (objectsByOwner.containsKey(owner)) {
            for (Object object : objectsByOwner.get(owner)) {
                objectsById.remove(object.hashCode());
            }
            objectsByOwner.remove(owner);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Integer id) {
        return (T) objectsById.get(id);
    }

}
