/*
 * Header 38 dp tall with a title text and an optional logo icon. buildView, run from the base
 * constructor, inflates the layout and looks up both views, so setTitleText can be called any time
 * after construction.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.jalvirex.framework.util.ScreenUtil;

public class IOSKeyboardHeader extends BaseKeyHeader {

    private TextView titleView;

    private int headerHeight;

    private ImageView imageIcon;

    private Context context;

    public IOSKeyboardHeader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View buildView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_ios_type_header, null);
        headerHeight = (int) ScreenUtil.dpToPx(context, 38);
        // The fixed height is set on the root, since inflating without a parent keeps no params
        // from the layout.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        imageIcon = (ImageView) convertView.findViewById(R.id.tk_keyboard_log_icon);
        // The icon is a drawable resource name from the keyboard configuration, resolved to an id
        // by name at build time. An empty or null name hides the icon with GONE, so it takes no
        // space.
        String iOSKeyboardIcon = KeyboardManager.getConfig_iOSKeyboardIcon();
        if (!TextUtils.isEmpty(iOSKeyboardIcon)) {
            imageIcon.setVisibility(View.VISIBLE);
            imageIcon.setImageResource(ResourceUtil.getResourceID(context, "drawable", iOSKeyboardIcon));
            imageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageIcon.setVisibility(View.GONE);
        }

        titleView = (TextView) convertView.findViewById(R.id.tv_header_title);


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


}
