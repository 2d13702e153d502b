/*
 * Header 38 dp tall with a title and a hide icon. Both views are looked up once in buildView,
 * which the base constructor runs, and setTitleText and setBlackSkinEnable then act on them.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.jalvirex.framework.util.ScreenUtil;

public class WarnKeyboardHeader extends BaseKeyHeader {

    private TextView titleView;
    private ImageView hideBtn;

    private int headerHeight;

    private Context context;

    public WarnKeyboardHeader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildView(Context context) {
        // Inflated without a parent, so width and height are set on the root right after.
        View convertView = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_warn_set_header, null);
        headerHeight = (int) ScreenUtil.dpToPx(context, 38);
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        titleView = (TextView) convertView.findViewById(R.id.tv_header_title);
        hideBtn = (ImageView) convertView.findViewById(R.id.tk_keyboard_hide_btn);

        return convertView;
    }

    @Override
    public EditText[] onBindingKeyboard() {
        // Returns null, not an empty array.
        return null;
    }

    @Override
    public int getHeight() {
        return headerHeight;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * 启动黑色皮肤
     */
    public void setBlackSkinEnable(boolean enable) {
        // Only true has an effect: the title turns white and the hide icon is swapped for the
        // black-skin drawable. False leaves the current look unchanged. It relies on the context
        // field set after construction.
        if(enable) {
            titleView.setTextColor(Color.WHITE);
            hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.tk_keyboard_black_skin_hide_icon));
        }
    }

}
