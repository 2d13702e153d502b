/*
 * Base decorator that binds itself to an Activity through attach and offers an empty
 * onActivityCreate hook for subclasses to override.
 */
package com.norlatix.common.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity装饰器的基类
 */
public class ActivityDecorator extends BaseDecorator implements IActivityDecorator {
    /** 被装饰的activity */
    protected Activity activity;

    @Override
    public void attach(Decorator decoratable) {
        // Non-Activity arguments fail here, before the cast.
        if (!(decoratable instanceof Activity)) {
            throw new IllegalArgumentException("decoratable must be activity");
        }

        this.activity = (Activity) decoratable;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
    }
}
