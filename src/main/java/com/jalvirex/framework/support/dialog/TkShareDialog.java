/*
 * A dialog that shows the share layout from intLayoutId and wires no views in convertView.
 * onCreate copies the "type" argument that with() stores into a field, returning early when there
 * is no arguments bundle.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalvirex.framework.support.R;

public class TkShareDialog extends BaseNiceDialog {

    private String type;

    public static TkShareDialog with() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "type");
        TkShareDialog dialog = new TkShareDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_dialog_share_layout;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        type = bundle.getString("type");
    }
}
