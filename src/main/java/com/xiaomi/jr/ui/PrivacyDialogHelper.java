/*
 * Shows a non-cancelable consent dialog before ID or face verification. Confirm is accepted only
 * once the agreement checkbox is ticked. It then saves a per-type flag in the "user_profile"
 * preferences, calls the caller's listener and dismisses the dialog. Cancel calls its listener and
 * dismisses without saving. The static dialog field lets the button handlers and the link binder
 * reach the dialog that is currently shown. The static agreed field mirrors the checkbox, so only
 * real changes are reported. Showing the dialog, each button click and each checkbox change are
 * all sent to the analytics tracker tagged with the screen area.
 */
package com.xiaomi.jr.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.richtext.RichTextFormatter;
import com.xiaomi.jr.richtext.RichTextLinks;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

public class PrivacyDialogHelper {
    public static final String FACE_VERIFY_PRIVACY_TENCENT = "face_verify_privacy_tencent";
    public static final String ID_VERIFY_PRIVACY = "id_verify_privacy";
    public static final String FACE_VERIFY_PRIVACY = "face_verify_privacy";
    /**
     * Differs from TYPE_FACE only in its preference key; the layout and screen area treat every
     * non-ID type as face.
     */
    public static final int TYPE_FACE_TENCENT = 2;
    public static final int TYPE_FACE = 1;
    public static final int TYPE_ID = 0;
    /**
     * The dialog currently on screen, or null; set once it is created and cleared on dismiss or
     * after a button dismisses it.
     */
    private static AlertDialog dialog = null;
    /**
     * Reset when the view is created and on dismiss, so each new dialog starts unchecked.
     */
    private static boolean agreed = false;

    public static void showPrivacyDialog(final Context context, final int type,
                                         final DialogInterface.OnClickListener onConfirmListener,
                                         final DialogInterface.OnClickListener onCancelListener) {
        // Kept outside the builder so the confirm handler can read the checkbox that createView
        // publishes.
        PrivacyDialogView creator = new PrivacyDialogView(type);
        AlertDialog privacyDialog =
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(R.string.id_verify_privacy_title)
                        .setPositiveButton(R.string.privacy_confirm_btn_txt,
                                (dialog, which) -> {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("screen_area", getScreenArea(context, type));
                            params.put("element_id",
                                    context.getString(R.string.stat_other_privacy_confirm));
                            SensorsTracker.getInstance().track("$AppClick", params);
                            // When the box is unchecked the dialog stays open, because automatic
                            // dismissal on button click is turned off further down; a toast asks
                            // the user to agree.
                            if (creator.checkBox.isChecked()) {
                                Context currentContext = context;
                                // Example: type 2 stores true under face_verify_privacy_tencent,
                                // type 0 under id_verify_privacy.
                                SharedPrefsUtils.putBoolean(
                                        currentContext, "user_profile", getPrivacyKey(type), true);

                                if (onConfirmListener != null) {
                                    onConfirmListener.onClick(dialog, which);
                                }

                                // Dismisses through the static field and nulls it at once; the
                                // dismiss listener clears it again, which is harmless.
                                if (PrivacyDialogHelper.dialog != null) {
                                    PrivacyDialogHelper.dialog.dismissAllowingStateLoss();
                                    PrivacyDialogHelper.dialog = null;
                                }
                            } else {
                                Utils.showToast(context, R.string.privacy_toast, Toast.LENGTH_SHORT);
                            }
                            // Runs after either branch, so an unchecked confirm click is also
                            // auto-tracked.
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        })
                        .setNegativeButton(R.string.privacy_cancel_btn_txt,
                                (dialog, which) -> {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("screen_area", getScreenArea(context, type));
                            params.put("element_id",
                                    context.getString(R.string.stat_other_privacy_cancel));
                            SensorsTracker.getInstance().track("$AppClick", params);

                            if (onCancelListener != null) {
                                onCancelListener.onClick(dialog, which);
                            }

                            if (PrivacyDialogHelper.dialog != null) {
                                PrivacyDialogHelper.dialog.dismissAllowingStateLoss();
                                PrivacyDialogHelper.dialog = null;
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        })
                        .setDismissOnButtonClick(false)
                        .setCustomView(creator)
                        .setOnShowListener(dialog -> {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("screen_area", getScreenArea(context, type));
                            SensorsTracker.getInstance().track("AppExpose", params);
                        })
                        .setOnDismissListener(dialog -> {
                            // Resets both statics whatever closed the dialog, so a later dialog
                            // does not inherit stale state.
                            PrivacyDialogHelper.dialog = null;
                            PrivacyDialogHelper.agreed = false;
                        })
                        .create();
        // Stored only after create() returns; both button handlers dismiss through this field.
        dialog = privacyDialog;
        DialogManager.showDialog(privacyDialog, context, "other_privacy");
    }

    /**
     * Any type other than TYPE_ID, including TYPE_FACE_TENCENT, reports the face area.
     */
    private static String getScreenArea(final Context context, final int type) {
        return context.getString((type == TYPE_ID) ? R.string.stat_other_privacy_id_area :
                R.string.stat_other_privacy_face_area);
    }

    /**
     * Example: 0 maps to id_verify_privacy, 2 to face_verify_privacy_tencent, and 1 or any other
     * value to face_verify_privacy.
     */
    private static String getPrivacyKey(final int type) {
        return (type == TYPE_ID) ? ID_VERIFY_PRIVACY :
                (type == TYPE_FACE_TENCENT) ? FACE_VERIFY_PRIVACY_TENCENT : FACE_VERIFY_PRIVACY;
    }

    /**
     * Builds the dialog content and exposes the checkbox so the confirm handler can read it.
     */
    static class PrivacyDialogView implements AlertDialog.CustomViewCreator {
        private final int type;
        public CheckBox checkBox;

        public PrivacyDialogView(int type) {
            this.type = type;
        }

        @Override
        public View createView(AlertDialog dialog) {
            // Starting from false means the first tick counts as a change and is tracked.
            agreed = false;
            Context context = dialog.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.user_privacy_dialog,
                    null, false);
            TextView privacyText = view.findViewById(R.id.id_privacy_message_textview);
            privacyText.setMovementMethod(ScrollingMovementMethod.getInstance());

            String privacy = context.getString(R.string.support_verify_privacy);
            // ID dialogs keep the layout's default title and hints; every other type swaps in the
            // face title and three face icon and text pairs.
            if (type != PrivacyDialogHelper.TYPE_ID) {
                ((TextView) view.findViewById(R.id.privacy_title))
                        .setText(R.string.face_privacy_hint);
                ((ImageView) view.findViewById(R.id.privacy_picture_hint1_icon))
                        .setImageResource(R.drawable.face_privacy_light_hint);
                ((TextView) view.findViewById(R.id.privacy_picture_hint1_txt))
                        .setText(R.string.face_privacy_light_hint);
                ((ImageView) view.findViewById(R.id.privacy_picture_hint2_icon))
                        .setImageResource(R.drawable.face_privacy_phone_hint);
                ((TextView) view.findViewById(R.id.privacy_picture_hint2_txt))
                        .setText(R.string.face_privacy_phone_hint);
                ((ImageView) view.findViewById(R.id.privacy_picture_hint3_icon))
                        .setImageResource(R.drawable.face_privacy_face_hint);
                ((TextView) view.findViewById(R.id.privacy_picture_hint3_txt))
                        .setText(R.string.face_privacy_face_hint);
            }
            // The same privacy text is used for every type; only the hints above differ.
            RichTextFormatter.applyRichText(privacyText, privacy);
            CheckBox protocolAgreementCheckBox = view.findViewById(
                    R.id.id_privacy_user_agreement_checkbox);
            protocolAgreementCheckBox.setOnCheckedChangeListener(
                    (buttonView, checked) -> {
                        // Sends the custom event only when the state really changes; the automatic
                        // click tracking below runs on every callback.
                        if (agreed != checked) {
                            agreed = checked;

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("screen_area", getScreenArea(context, type));
                            params.put("element_id", context.getString(checked ?
                                    R.string.stat_other_privacy_agreement_confirm :
                                    R.string.stat_other_privacy_agreement_cancel));
                            SensorsTracker.getInstance().track("$AppClick", params);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    });
            // Published only after the listener is attached, and read when confirm is clicked.
            checkBox = protocolAgreementCheckBox;

            // Binds the links to whatever dialog the static field holds when this view is created.
            RichTextLinks.bindDialog(privacyText, PrivacyDialogHelper.dialog);
            return view;
        }
    }
}
