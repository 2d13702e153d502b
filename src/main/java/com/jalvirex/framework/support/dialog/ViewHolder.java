package com.jalvirex.framework.support.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Finds views inside one root view and caches them by id for a single dialog view.
 */
public class ViewHolder {

    private SparseArray<View> views;
    private View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(View itemView) {
        return new ViewHolder(itemView);
    }

    public View getConvertView() {
        return convertView;
    }


    /**
     * The result is cast without a check, so asking for the wrong view type throws
     * ClassCastException at the caller. A missing id gives null, which is not cached and is
     * searched for again on each call.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * 设置View背景颜色
     * @param viewId viewId
     * @param color 颜色ffffffff格式
     */
    public void setBackgroundColor(int viewId, int color) {
        // This and the other setters throw if viewId is not in the root view.
        View view = getView(viewId);
        view.setBackgroundColor(color);
    }

    /**
     * 设置View背景
     * @param viewId viewId
     * @param resId 本地图片资源
     */
    public void setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
    }

    /**
     * 设置View点击事件
     * @param viewId viewId
     * @param listener 点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }

    /**
     * 设置TextView文字内容
     * @param viewId viewId
     * @param text 文字内容
     */
    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }


    /**
     * 设置TextView文字颜色
     * @param viewId viewId
     * @param color 颜色
     */
    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
    }

    /**
     * 设置TextView文字内容
     * @param viewId viewId
     * @param resId 文字内容
     */
    public void setText(int viewId, int resId) {
        // resId must be a string resource; passing a color or plain int fails at lookup.
        TextView view = getView(viewId);
        view.setText(resId);
    }

}
