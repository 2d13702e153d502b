/*
 * Wraps a bottom-anchored Dialog whose title, message and two buttons are filled from a string
 * map. The calls must come in order: create() builds the dialog and looks up its views, bind()
 * fills them and wires the buttons to a DialogListener, and show() displays the dialog. bind()
 * uses the dialog and views without null checks, so it fails if create() has not run. destroy()
 * dismisses the dialog and drops the context, so create() cannot be called again afterwards.
 */
package com.norlatix.facelive.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.common.component.GroupButton;
import com.norlatix.facelive.R;
import com.norlatix.facelive.task.FaceLiveNavigator;
import com.norlatix.facelive.ui2.DialogListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

/**
 * facelive自定义Dialog控制类
 */

public class FaceDialogController {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private GroupButton cancelButton;
    private GroupButton confirmButton;
    private Dialog dialog;

    public FaceDialogController(Context context) {
        this.context = context;
    }

    /**
     * Reads the keys "titleStr", "msgStr", "cancelStr" and "confirmStr". An empty title, message
     * or confirm text leaves the layout's own text in place. An empty cancel text hides the cancel
     * button altogether. A gravity of zero or less keeps the window's current gravity.
     */
    public void bind(Map map, int gravity, boolean cancelable, final DialogListener listener) {
        dialog.setCancelable(cancelable);

        String titleStr = (String) map.get("titleStr");
        String msgStr = (String) map.get("msgStr");
        String cancelStr = (String) map.get("cancelStr");
        String confirmStr = (String) map.get("confirmStr");

        if (!TextUtils.isEmpty(titleStr)) {
            titleView.setText(titleStr);
        }

        if (!TextUtils.isEmpty(msgStr)) {
            messageView.setText(msgStr);
        }

        if (!TextUtils.isEmpty(cancelStr)) {
            cancelButton.setText(cancelStr);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirmStr)) {
            confirmButton.setText(confirmStr);
        }

        if (gravity > 0) {
            dialog.getWindow().setGravity(gravity);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is optional. The click is still reported to the analytics helper
                // when there is no listener.
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void create() {
        // The dialog uses the BottomDialog style and the inflated circle layout. Each call builds
        // a new dialog and replaces the previous one.
        dialog = new Dialog(context,R.style.BottomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_face_dialog_circle,null);
        dialog.setContentView(view);


        titleView = view.findViewById(R.id.title_ID);
        messageView = view.findViewById(R.id.message_ID);
        cancelButton = view.findViewById(R.id.cancel_ID);
        confirmButton = view.findViewById(R.id.confirm_ID);

        view.setBackgroundResource(R.drawable.shape_dialog_prompt);
        // Must follow setContentView: the view is inflated with no parent, so it has no layout
        // params until the dialog attaches it. The cast relies on that parent supplying margin
        // params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The width is the screen width minus 16 dp, which leaves a small gap at the screen edges.
        // The view also gets an 8 dp bottom margin.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - FaceLiveNavigator.dp2px(context,16.0f);
        lp.bottomMargin = FaceLiveNavigator.dp2px(context,8.0f);
        view.setLayoutParams(lp);

        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        context = null;
    }

    public void show() {
        // Showing a dialog that is already visible is skipped, so repeated calls do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
