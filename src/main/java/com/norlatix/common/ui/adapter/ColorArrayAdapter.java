/*
 * Extends ArrayAdapter so that, once a color has been set, every TextView inside each item view
 * gets that text color. getView lets ArrayAdapter create and fill the view, then walks its view
 * tree and recolors it. The constructors only forward to the matching ArrayAdapter constructors.
 */
package com.norlatix.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * ArrayAdapter whose item views can be recolored; until setTextColor is called the views keep
 * their layout colors.
 */
public class ColorArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Boxed so that null can mean no color has been set; while it is null, applyTextColor returns
     * at once and views keep their layout colors.
     */
    private Integer textColor;

    public ColorArrayAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    /**
     * Only stores the color and triggers no redraw, so rows already on screen change only when
     * getView is next called for them.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The color is applied after super.getView so that recycled convertViews get recolored
        // each time they are reused.
        View view = super.getView(position, convertView, parent);
        applyTextColor(view);
        return view;
    }

    public ColorArrayAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    // Recursively applies the text color to every TextView in the item
    private void applyTextColor(View view) {
        // A null view or an unset color stops the walk before any child is visited.
        if (view == null || textColor == null) {
            return;
        }

        // ViewGroups are searched through all their children, and TextViews are recolored. Any
        // other leaf view is left alone, and the recursion goes as deep as the item layout is
        // nested.
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int index = 0; index < childCount; index++) {
                applyTextColor(parent.getChildAt(index));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    public ColorArrayAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public ColorArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ColorArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    public ColorArrayAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
