package com.norlatix.sdk.common.decorator;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Saves into a Bundle, and restores from it, the fields marked {@link AutoSave.AutoSavable} (all
 * fields of a class so marked), across the class and its super classes.
 */
public class AutoSaveUtil {
    private static final String KEY_PREFIX = "auto_save_";

    public static void save(Object target, Bundle bundle) {
        if (target == null || bundle == null) {
            return;
        }
        // Walks from the runtime class up to Object, not including it, so fields of super classes
        // are saved too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            boolean all = c.isAnnotationPresent(AutoSave.AutoSavable.class);
            for (Field field : c.getDeclaredFields()) {
                if (!savable(field, all)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // The key includes the declaring class, so a subclass field with the same name
                    // as a super class field gets its own entry.
                    String key = key(c, field);
                    // Parcelable is tested first for values that are both. A null or any other
                    // value is not written, and restore then leaves that field alone.
                    if (value instanceof Parcelable) {
                        bundle.putParcelable(key, (Parcelable) value);
                    } else if (value instanceof Serializable) {
                        bundle.putSerializable(key, (Serializable) value);
                    }
                } catch (IllegalAccessException e) {
                    // a field that can't be read is not saved
                }
            }
        }
    }

    public static void restore(Object target, Bundle bundle) {
        if (target == null || bundle == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            boolean all = c.isAnnotationPresent(AutoSave.AutoSavable.class);
            for (Field field : c.getDeclaredFields()) {
                String key = key(c, field);
                // A field with no entry in the bundle keeps its current value.
                if (!savable(field, all) || !bundle.containsKey(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A stored value whose type doesn't fit the field throws
                    // IllegalArgumentException, which is caught below.
                    field.set(target, bundle.get(key));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // a field that can't be written keeps its value
                }
            }
        }
    }

    private static boolean savable(Field field, boolean all) {
        int modifiers = field.getModifiers();
        // Static and final fields are never saved or restored, even in a class marked as a whole.
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
            return false;
        }
        return all || field.isAnnotationPresent(AutoSave.AutoSavable.class);
    }

    private static String key(Class<?> c, Field field) {
        return KEY_PREFIX + c.getName() + "." + field.getName();
    }
}
