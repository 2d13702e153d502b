package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;

/** One tab of a page's tab bar: its icon over its text, drawn as selected or not. */
public class TabItemView extends LinearLayout {

    private final AppConfig appConfig;
    private final TabItemInfo item;
    private final ImageView iconView;
    private final TextView textView;
    private int normalColor;
    private int selectedColor;

    public TabItemView(Context context, AppConfig appConfig, TabItemInfo item, int normalColor, int selectedColor) {
        super(context);
        this.appConfig = appConfig;
        this.item = item;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A 24dp square icon: at a density of 3.0 that is 72 px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setText(item.text);
        // Runs last because it reads the colours, the icon paths and the views set up above.
        update();
    }

    public String getPagePath() {
        return item.pagePath;
    }

    public TabItemInfo getItem() {
        return item;
    }

    @Override
    public void setSelected(boolean selected) {
        // The base state is set first because update reads it through isSelected.
        super.setSelected(selected);
        update();
    }

    public void setText(String text) {
        // The text is also written into the item, so the item handed to tap listeners carries the
        // new label.
        item.text = text;
        textView.setText(text);
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        update();
    }

    public void setIcons(String iconPath, String selectedIconPath) {
        item.iconPath = iconPath;
        item.selectedIconPath = selectedIconPath;
        update();
    }

    private void update() {
        textView.setTextColor(isSelected() ? selectedColor : normalColor);
        // Selection picks the icon path, and an empty path hides the icon view rather than leaving
        // a blank square.
        String icon = isSelected() ? item.selectedIconPath : item.iconPath;
        // A file that cannot be decoded gives a null bitmap: the view stays visible but empty.
        Bitmap bitmap = TextUtils.isEmpty(icon) ? null
                : BitmapFactory.decodeFile(appConfig.getLocalFileAbsolutePath(getContext(), icon));
        iconView.setImageBitmap(bitmap);
        iconView.setVisibility(TextUtils.isEmpty(icon) ? GONE : VISIBLE);
    }
}
