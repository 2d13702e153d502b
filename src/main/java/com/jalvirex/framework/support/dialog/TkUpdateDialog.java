/*
 * A dialog that shows the common layout; its only behavior is dismissing itself when the iv_close
 * view is clicked. with() attaches an arguments bundle whose "type" entry onCreate copies into a
 * field.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalvirex.framework.support.R;

public class TkUpdateDialog extends BaseNiceDialog {

    private String type;

    public static TkUpdateDialog with() {
        Bundle bundle = new Bundle();
        bundle.putString("type","type");
        TkUpdateDialog dialog  =new TkUpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_dialog_common_layout;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // The close view is the only click wired, and it dismisses through the dialog passed into
        // convertView.
        holder.setOnClickListener(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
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
