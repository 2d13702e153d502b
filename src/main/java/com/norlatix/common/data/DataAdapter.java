/*
 * Base list adapter that holds a list of items and splits row creation from row binding. getView
 * reuses a recycled row when one is offered and calls createView only otherwise, then always calls
 * bindView, so subclasses must fully reset row state in bindView. A null list means no data and a
 * count of zero.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DataAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public DataAdapter(Context context) {
        this.context = context;
        items = null;
    }

    /**
     * The list is kept by reference, not copied. A null list invalidates the data so attached
     * views drop it, while a non-null list only signals a change.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            this.items = null;
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return 0;
        }

        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }

        if (position < 0 || position >= items.size()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }

        T item = items.get(position);

        View v = convertView;
        if (v == null) {
            v = createView(context, position, item, parent);
        }

        bindView(v, position, item);

        return v;
    }

    public abstract View createView(Context context, int position, T item, ViewGroup parent);

    public abstract void bindView(View v, int position, T item);

    /**
     * Append items to the end of the existing list.
     */
    public void appendItems(List<T> items, boolean placeFront) {
        if (null == items) {
            return;
        }

        // When a list is already held, new items are added into that same object, which is the
        // list passed to setItems or to the first appendItems.
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }
}
