/*
 * Reads a view's registered click listener by reflection. getParentView walks up to View itself,
 * and getViewClickListener reads the listener holder field from that class and the listener from
 * the holder. Any failure along the way is printed and turns into a null result.
 */
package com.jalvirex.framework.support.util;

import android.view.View;

import java.lang.reflect.Field;

public class TKViewUtil {

    /**
     * 在继承链中查找 View 类本身
     * */
    static Class<?> getParentView(View v) {
        try {
            Class<?> superClass = v.getClass();
            // Climbs the superclasses because getDeclaredField only looks at the class it is
            // called on, and the field is looked up on View.
            while (superClass != null && !superClass.equals(View.class)) {
                superClass = superClass.getSuperclass();
            }
            return superClass;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取View的点击监听对象
     * */
    public static View.OnClickListener getViewClickListener(View v) {
        try {
            Class<?> split = getParentView(v);
            Field declaredField = split.getDeclaredField("mListenerInfo");
            declaredField.setAccessible(true);
            Object invoke = declaredField.get(v);
            // If the holder is null, this line throws and the method returns null.
            Field mListener = invoke.getClass().getField("mOnClickListener");
            mListener.setAccessible(true);
            Object listener = mListener.get(invoke);
            if (listener != null) {
                return (View.OnClickListener) listener;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
