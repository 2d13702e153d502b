/*
 * Saves and restores the decorated fragment's fields marked AutoSaveMarkers.AutoSave through its
 * state Bundle. onSaveInstanceState reads each marked field by reflection and stores its non-null
 * value under KEY_PREFIX plus the field name. Given a saved Bundle, onCreate writes each stored
 * value back into the same field. Only fields declared on the fragment's own class are scanned,
 * not inherited ones, and reflection errors are printed and skipped.
 */
package com.norlatix.common.autosave;

import android.os.Bundle;
import android.os.Parcelable;

import com.norlatix.common.base.FragmentDecoratorBase;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The decorator that automatically saves member variables of the decorated fragment via reflection.
 *
 * Each field annotated {@link AutoSaveMarkers.AutoSave} will be saved.
 */
public class AutoSaveActivityDelegate extends FragmentDecoratorBase {

    /**
     * A field named count is stored under AUTO_SAVE_FIELD_count by both save and restore.
     */
    private static final String KEY_PREFIX = "AUTO_SAVE_FIELD_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved Bundle the fragment is new, so its fields keep their initial values.
        if (savedInstanceState != null) {
            Field[] fields = fragment.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(AutoSaveMarkers.AutoSave.class)) {
                    field.setAccessible(true);
                    Object value = savedInstanceState.get(KEY_PREFIX + field.getName());
                    // Fields with no stored entry, such as ones that were null at save time, keep
                    // their current value.
                    if (value != null) {
                        try {
                            // As in the activity variant, a type mismatch surfaces as
                            // IllegalArgumentException and is printed only.
                            field.set(fragment, value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Field[] fields = fragment.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AutoSaveMarkers.AutoSave.class)) {
                field.setAccessible(true);
                String fieldName = field.getName();
                Object value = null;
                try {
                    value = field.get(fragment);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (value != null) {
                    // Serializable is checked first, so a value that is both goes through
                    // putSerializable; a value of neither type is silently not saved.
                    if (Serializable.class.isInstance(value)) {
                        outState.putSerializable(KEY_PREFIX + fieldName, (Serializable) value);
                    } else if (Parcelable.class.isInstance(value)) {
                        outState.putParcelable(KEY_PREFIX + fieldName, (Parcelable) value);
                    }
                }
            }
        }
    }

}
