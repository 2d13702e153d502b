package com.norlatix.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The rows of a list dialog, optionally in one text colour.
 */
public class AlertListAdapter<T> extends ArrayAdapter<T> {
    private final int textViewId;
    /**
     * Null until setItemTextColor is called; while it is null, rows keep the colour their layout
     * gives.
     */
    private Integer itemTextColor;

    public AlertListAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewId = textViewResourceId;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        // Redraws the rows already shown so they take the new colour.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (itemTextColor != null) {
            TextView text = view.findViewById(textViewId);
            // Rows whose layout lacks that id are left unchanged.
            if (text != null) {
                text.setTextColor(itemTextColor);
            }
        }
        return view;
    }
}
