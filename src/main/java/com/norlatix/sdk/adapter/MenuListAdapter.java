package com.norlatix.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlatix.sdk.app.MenuData;
import com.norlatix.sdk.web.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the payment web page's menu window, one title each.
 */
public class MenuListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Own copy of the items: later changes to the caller's list do not reach the menu until
     * setData is called again.
     */
    private final List<MenuData> data = new ArrayList<>();

    public MenuListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MenuData> items) {
        data.clear();
        // Null clears the menu instead of failing.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MenuData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only its title is reset for the new position.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.norlatix_sdk_web_immersion_menu_item, parent, false);
        TextView title = view.findViewById(R.id.tv_title_immersion_menu_item);
        title.setText(getItem(position).mTitle);
        return view;
    }
}
