/*
 * Attaches auto-save decorators to targets that implement AutoSaveMarkers. An Activity target
 * receives an AutoSaveFragment and a Fragment target receives an AutoSaveActivityDelegate; all
 * other targets are left untouched.
 */
package com.norlatix.common.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.norlatix.common.autosave.AutoSaveActivityDelegate;
import com.norlatix.common.autosave.AutoSaveFragment;
import com.norlatix.common.autosave.AutoSaveMarkers;

public class DecoratorHelper {
    public static void decorate(Decorator decoratable) {
        if (decoratable instanceof AutoSaveMarkers) {
            if (decoratable instanceof Activity) {
                decoratable.decorate(new AutoSaveFragment());
            }
            if (decoratable instanceof Fragment)
                decoratable.decorate(new AutoSaveActivityDelegate());
        }
    }
}
