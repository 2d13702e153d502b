/*
 * A TkNormalDialog variant that inflates a scroll content layout. After the parent has inflated
 * and filled the dialog, it sets the ScrollView height from the screen height.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.util.TKDensityUtil;

public class TkScrollDialog extends TkNormalDialog {

    private boolean isSetMaxHeight;

    public static TkScrollDialog with() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "type");
        TkScrollDialog dialog = new TkScrollDialog();
        dialog.setArguments(bundle);
        //配置Dialog参数
        dialog.setMargin(37);
        dialog.setOutCancel(false);
        return dialog;
    }

    /**
     * Returning a nonzero id makes the parent inflate this layout on the normal path and skip its
     * default.
     */
    @Override
    public int onContentLayoutResId() {
        return R.layout.tk_framework_scroll_dialog_content;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        super.convertView(holder, dialog);
        ScrollView scrollview = holder.getView(R.id.sv_ScrollView);
        if (scrollview != null) {
            // Text over 200 characters gets half the screen height, otherwise a third; for an 1800
            // px screen, that is 900 or 600.
            if (isSetMaxHeight) {
                scrollview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TKDensityUtil.getScreenHeight() / 2));
            } else {
                scrollview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TKDensityUtil.getScreenHeight() / 3));
            }
        }
    }

    @Override
    public TkNormalDialog setContentText(String text) {
        // The flag must be set before convertView reads it, so call this before the dialog is
        // shown.
        isSetMaxHeight = text.length() > 200;
        return super.setContentText(text);
    }
}
