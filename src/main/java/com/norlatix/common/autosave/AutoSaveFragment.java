/*
 * Does for the decorated activity what AutoSaveActivityDelegate does for a fragment.
 * onSaveInstanceState copies every non-null field marked AutoSaveMarkers.AutoSave into the
 * outgoing Bundle, and when a saved Bundle exists, onCreate copies the stored values back. Fields
 * are found with getDeclaredFields on the activity's runtime class, so inherited fields are not
 * included, and each field is keyed by KEY_PREFIX plus its name.
 */
package com.norlatix.common.autosave;

import android.os.Bundle;
import android.os.Parcelable;

import com.norlatix.common.base.ActivityDecorator;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The decorator that automatically saves member variables of the decorated activity via reflection.
 *
 * Each field annotated {@link AutoSaveMarkers.AutoSave} will be saved.
 */
public class AutoSaveFragment extends ActivityDecorator {

    private static final String KEY_PREFIX = "AUTO_SAVE_FIELD_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Field[] fields = activity.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(AutoSaveMarkers.AutoSave.class)) {
                    // setAccessible lets private fields be read and written without
                    // IllegalAccessException.
                    field.setAccessible(true);
                    Object value = savedInstanceState.get(KEY_PREFIX + field.getName());
                    if (value != null) {
                        try {
                            // set unboxes values for primitive fields and throws
                            // IllegalArgumentException if the stored type differs.
                            field.set(activity, value);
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
        // Fields are looked up again on every save; their order does not matter because each one
        // uses its own key.
        Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AutoSaveMarkers.AutoSave.class)) {
                field.setAccessible(true);
                String fieldName = field.getName();
                // Stays null if reading fails, and a null value is not stored.
                Object value = null;
                try {
                    value = field.get(activity);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (value != null) {
                    // A value that is neither Serializable nor Parcelable is skipped, so that
                    // field is not restored later; a value that is both is stored as Serializable.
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
