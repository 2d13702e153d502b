/*
 * Shows a dialog whose body lists caller-built rows, with an optional hint message above them.
 * creatListItem stores the data, its size and an ICreatItem callback. convertView runs the parent
 * setup first, then limits the scroll area height for long lists and applies any pending message.
 * It then hands the data and row container to the callback, which adds the item views itself. Rows
 * are added only if creatListItem was called before the view is built.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.util.TKDensityUtil;

import java.util.List;

/**
 * 列表Dialog，支持绘制可添加多个列表Item
 */
public class TkListDialog<E> extends TkNormalDialog {
    private ScrollView mScrollView;
    private LinearLayout mListItemParent;
    /**
     * Raw ICreatItem, so the callback's element type is not checked against E.
     */
    private ICreatItem mICreatItem;
    private List<E> datas;
    private String listDialogMessage;//列表Dialog中message，一般用来显示提示语
    private TextView listDialogMessageView;
    /**
     * Cached when creatListItem runs and read by convertView to decide whether the scroll height
     * is capped.
     */
    private int dataCount;

    /**
     * 获取一个TkListDialog对象
     *
     * @return
     */
    public static TkListDialog with() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "type");
        //设置TkListDialog的默认样式为：边距37，点击外部不消失
        TkListDialog dialog = new TkListDialog();
        dialog.setArguments(bundle);
        // The unit of 37 depends on how setMargin interprets it.
        dialog.setMargin(37);
        dialog.setOutCancel(false);
        return dialog;
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
        super.convertView(viewHolder, dialog);
        mScrollView = viewHolder.getView(R.id.sv_listDialogScrollView);
        // Example: with 6 items on a 1920 px tall screen the height becomes 640 px; with 5 or
        // fewer the layout's own height is kept.
        if (dataCount > 5) {//数据超过5条时限制高度为屏幕的1/3
            // The new LinearLayout.LayoutParams replaces every layout param from the XML for the
            // scroll view, not only its height.
            mScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TKDensityUtil.getScreenHeight() / 3));
        }
        mListItemParent = viewHolder.getView(R.id.ll_listDialogParent);
        listDialogMessageView = viewHolder.getView(R.id.tv_listDialogMessage);
        // An empty or null message is skipped, so the text from the layout stays.
        if (!TextUtils.isEmpty(listDialogMessage)) {
            setListDialogMessage(listDialogMessage);
        }
        if (mICreatItem != null) {
            // Items go into ll_listDialogParent, and the callback decides how many views to add
            // and how to bind them.
            mICreatItem.onCreatListItem(datas, mListItemParent);
        }
    }

    /**
     * 创建Dialog的列表item
     *
     * @param datas
     */
    public void creatListItem(List<E> datas, ICreatItem iCreatItem) {
        this.datas = datas;
        // Calls size() directly, so passing null datas throws a NullPointerException here.
        dataCount = datas.size();
        this.mICreatItem = iCreatItem;
    }

    /**
     * 动态创建列表项，数据绑定操作
     *
     * @param <T>
     */
    public interface ICreatItem<T> {
        void onCreatListItem(List<T> list, ViewGroup dialogViewParent);
    }

    @Override
    public int onContentLayoutResId() {
        return R.layout.tk_framework_list_dialog_content;
    }


    /**
     * 给ListDialog赋值message，用来做提示说明
     *
     * @param listDialogMessage
     */
    public void setListDialogMessage(String listDialogMessage) {
        this.listDialogMessage = listDialogMessage;
        // Before convertView has found the view, this only stores the text, and convertView
        // applies it later; after that, it updates the view at once.
        if (listDialogMessageView != null) {
            listDialogMessageView.setText(listDialogMessage);
        }
    }

}
