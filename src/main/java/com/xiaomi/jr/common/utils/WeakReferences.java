/*
 * Keeps collections of weak references whose targets are matched by identity, so a value can be
 * added once, found, removed or cleared without the collection keeping it alive.
 */
package com.xiaomi.jr.common.utils;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class WeakReferences {
    public static <T> boolean addWeak(Collection<WeakReference<T>> referenceList, T value) {
        // A value already present by identity is rejected; a null list throws on add, while a null
        // value is never found and so gets added.
        if (findWeakReference(referenceList, value) != null || !referenceList.add(new WeakReference<>(value))) {
            return false;
        }
        return true;
    }

    public static <T> WeakReference<T> findWeakReference(Collection<WeakReference<T>> referenceList, T value) {
        if (!(referenceList == null || value == null)) {
            for (WeakReference<T> reference : referenceList) {
                // Compares with ==, not equals; a cleared reference yields null and never matches
                // a non-null value, and cleared entries stay in the collection.
                if (reference.get() == value) {
                    return reference;
                }
            }
        }
        return null;
    }

    public static <T> boolean removeWeak(Collection<WeakReference<T>> referenceList, T value) {
        WeakReference<T> reference = findWeakReference(referenceList, value);
        if (reference == null) {
            return false;
        }
        // Removes the matched reference object itself, taking only the first match, which addWeak
        // keeps unique.
        referenceList.remove(reference);
        return true;
    }

    public static <T> void clearWeak(Collection<WeakReference<T>> referenceList) {
        if (referenceList != null) {
            referenceList.clear();
        }
    }
}
