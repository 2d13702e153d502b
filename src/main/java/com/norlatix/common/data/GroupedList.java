package com.norlatix.common.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of groups: each group shows a header row with its title (when it has one) and
 * then a row for each of its items. View type 0 is a header, 1 an item; getItem gives the title
 * or the item of the row.
 */
public abstract class GroupedList<K, V> extends BaseAdapter {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    /** One group of the list. */
    public class Group {
        private K title;
        private List<V> items = new ArrayList<>();

        public K getTitle() {
            return title;
        }

        public void setTitle(K title) {
            this.title = title;
        }

        public List<V> getItems() {
            return items;
        }

        public void setItems(List<V> items) {
            // Null becomes an empty list, so setData can loop over items without a check.
            this.items = items == null ? new ArrayList<V>() : items;
        }
    }

    private final Context context;
    /**
     * The two lists run in parallel: types.get(i) is the view type of rows.get(i).
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    protected GroupedList(Context context) {
        this.context = context;
    }

    public void setData(List<Group> groups) {
        rows.clear();
        types.clear();
        if (groups != null) {
            for (Group group : groups) {
                // A group with no title gets no header; its items follow the previous group's
                // rows.
                if (group.title != null) {
                    rows.add(group.title);
                    types.add(TYPE_GROUP);
                }
                // The rows keep the items taken here, so later edits to a group show only after
                // the next setData.
                for (V item : group.items) {
                    rows.add(item);
                    types.add(TYPE_ITEM);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    public abstract View createGroupView(Context context, ViewGroup parent);

    public abstract View createItemView(Context context, ViewGroup parent);

    public abstract void bindGroupView(View view, int position, K data);

    public abstract void bindItemView(View view, int position, V data);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle only same-type views as convertView, which getView
        // relies on when it binds without checking the view's kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean group = getItemViewType(position) == TYPE_GROUP;
        View view = convertView;
        if (view == null) {
            view = group ? createGroupView(context, parent) : createItemView(context, parent);
        }
        if (group) {
            bindGroupView(view, position, (K) rows.get(position));
        } else {
            bindItemView(view, position, (V) rows.get(position));
        }
        return view;
    }
}
