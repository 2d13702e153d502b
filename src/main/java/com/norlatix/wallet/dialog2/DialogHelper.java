/*
 * Shows server-described alert dialogs on a StepFragment's activity. DialogInfo.fromJson parses a
 * "dialogInfo" object into title, content, button texts, gravity, cancelability and one
 * DialogAction per button. showDialog builds and shows the dialog with caller-supplied listeners.
 * showDialogWithActions supplies listeners that run the parsed actions: finishing the fragment or
 * entering an Entry with the given request code. Because showDialog may swap the buttons inside
 * the DialogInfo, the action each listener runs is read from the info at click time.
 */
package com.norlatix.wallet.dialog2;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.norlatix.common.base.pub.StepFragment;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {
    private static final String TAG = "";

    private DialogHelper() {
        // nop
    }

    /**
     * Shows nothing when the info, fragment or activity is missing, or when neither button has
     * text; a dialog is only built when at least one button label exists.
     */
    public static void showDialog(StepFragment fragment,
                                  DialogInfo dialogInfo,
                                  DialogInterface.OnClickListener positiveAct,
                                  DialogInterface.OnClickListener negativeAct) {
        WalletLogger.debug(TAG, "show dialog");
        if ((dialogInfo == null)
                || (fragment == null)
                || (fragment.getActivity() == null)
                || (TextUtils.isEmpty(dialogInfo.getPositiveText()) && TextUtils.isEmpty(dialogInfo.getNegativeText()))) {

            // The log only tells whether the info was null, not which of the other checks failed.
            WalletLogger.debug(TAG, "dialogInfo is null ? " + (dialogInfo == null));
            return;
        }
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(fragment.getActivity());

        builder.setTitle(dialogInfo.getTitle());
        builder.setMessage(dialogInfo.getContent());
        builder.setCancelable(dialogInfo.isCancelable());
        // Parsed gravity 1 is passed to the builder as 2 and parsed 2 as 1; any other value,
        // including the default 0, leaves the builder's own gravity.
        if (dialogInfo.isCenterGravity()) {
            builder.setGravity(2);
        } else if (dialogInfo.isBottomGravity()){
            builder.setGravity(1);
        }
        // The swap changes the DialogInfo object itself, so with positive "" and negative
        // "Cancel", the dialog gets a positive "Cancel" button carrying the former negative
        // action, and no negative button. Later calls on the same object see the swapped state and
        // do not swap again.
        if (TextUtils.isEmpty(dialogInfo.getPositiveText()) && !TextUtils.isEmpty(dialogInfo.getNegativeText())) {
            // 只有取消按钮时，交换两个按钮
            WalletLogger.debug(TAG, "only negative btn, do swap");
            dialogInfo.swapButtons();
        }

        // Always set: after the checks above and the swap, the positive text is non-empty.
        builder.setPositiveButton(dialogInfo.getPositiveText(), positiveAct);

        if (!TextUtils.isEmpty(dialogInfo.getNegativeText())) {
            builder.setNegativeButton(dialogInfo.getNegativeText(), negativeAct);
        }

        builder.create().show();
    }

    /**
     * Both listeners look up their action from dialogInfo when clicked, not when shown. After a
     * swap, the positive button therefore runs what was the negative action. requestCode is
     * forwarded so the fragment can receive the result of a navigated entry.
     */
    public static void showDialogWithActions(StepFragment fragment, DialogInfo dialogInfo, int requestCode) {
        showDialog(fragment, dialogInfo,
                (dialog, which) -> {
                    WalletLogger.debug(TAG, "positive btn clicked");
                    DialogAction action = dialogInfo.getPositiveAction();
                    if (action != null) {
                        // Finish takes precedence; a navigate action without an entry, or an
                        // action of any other type, does nothing beyond the tracking call.
                        if (action.isFinish()) {
                            fragment.finish();
                        } else if (action.isNavigate() && action.getEntry() != null) {
                            EntryManager.getInstance().enterEntry(fragment, action.getEntry(), null, requestCode);
                        }
                    }
                    // Tracking runs after the action, including when no action is configured.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                },
                (dialog, which) -> {
                    WalletLogger.debug(TAG, "negative btn clicked");
                    DialogAction action = dialogInfo.getNegativeAction();
                    if (action != null) {
                        if (action.isFinish()) {
                            fragment.finish();
                        } else if (action.isNavigate() && action.getEntry() != null) {
                            EntryManager.getInstance().enterEntry(fragment, action.getEntry(), null, requestCode);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
    }

    /**
     * Button action parsed from JSON: actionType 1 means navigate to mEntry, 2 means finish; any
     * other type matches neither check.
     */
    public static class DialogAction implements Serializable {
        private static final int TYPE_NAVIGATE = 1;
        private static final int TYPE_FINISH = 2;
        private Entry mEntry;
        private int mActionType;

        public Entry getEntry() {
            return mEntry;
        }

        public boolean isNavigate() {
            return mActionType == TYPE_NAVIGATE;
        }

        public boolean isFinish() {
            return mActionType == TYPE_FINISH;
        }

        /**
         * Returns null for a null object, so a button without an action object gets no action. A
         * present object must contain actionType, or getInt throws JSONException. The "entry"
         * object is only parsed for navigate actions, and a missing one leaves mEntry null.
         */
        public static DialogAction fromJson(JSONObject jsonObject) throws JSONException, PaymentException {
            if (jsonObject == null) {
                return null;
            }
            DialogAction dialogAction = new DialogAction();
            dialogAction.mActionType = jsonObject.getInt("actionType");
            if (dialogAction.isNavigate()) {
                JSONObject obj = jsonObject.optJSONObject("entry");
                if (obj != null) {
                    dialogAction.mEntry = EntryFactory.fromJson(obj);
                }
            }

            return dialogAction;
        }
    }

    /**
     * Parsed description of one dialog; serializable so it can travel in a Bundle.
     */
    public static class DialogInfo implements Serializable {
        /**
         * Values of the JSON "gravity" field, not builder gravity values; showDialog maps them.
         */
        private static final int GRAVITY_CENTER = 1;
        private static final int GRAVITY_BOTTOM = 2;

        private String mTitle;
        private String mContent;
        private String mPositiveBtnText;
        private String mNegativeBtnText;
        private DialogAction mPositiveBtnAction;
        private DialogAction mNegativeBtnAction;
        private boolean mCancelable;
        private int mGravity;

        public String getContent() {
            return mContent;
        }

        public DialogAction getNegativeAction() {
            return mNegativeBtnAction;
        }

        public String getNegativeText() {
            return mNegativeBtnText;
        }

        public DialogAction getPositiveAction() {
            return mPositiveBtnAction;
        }

        public String getPositiveText() {
            return mPositiveBtnText;
        }

        public String getTitle() {
            return mTitle;
        }

        public boolean isBottomGravity() {
            return mGravity == GRAVITY_BOTTOM;
        }

        public boolean isCancelable() {
            return mCancelable;
        }

        public boolean isCenterGravity() {
            return mGravity == GRAVITY_CENTER;
        }

        /**
         * Text and action are swapped together, so each label keeps the action it was parsed with.
         */
        public void swapButtons() {
            // swap text
            String text = mPositiveBtnText;
            mPositiveBtnText = mNegativeBtnText;
            mNegativeBtnText = text;
            // swap actions
            DialogAction action = mPositiveBtnAction;
            mPositiveBtnAction = mNegativeBtnAction;
            mNegativeBtnAction = action;
        }

        /**
         * <pre>
         *     {@code
         *      {
         *              "dialogInfo":{
         *                  "title":"",
         *                  "content":"",
         *                  "cancelable": false,
         *                  "gravity": 1,
         *                  "positiveBtnText":"",
         *                  "negativeBtnText":"",
         *                  "positiveBtnAction": {
         *                     "actionType": 1, //1 跳转entry 2 finish
         *                      "entry": {}
         *                  },
         *                  "negativeBtnAction": {
         *                     "actionType": 1, //1 跳转entry 2 finish
         *                      "entry": {}
         *                  }
         *              }
         *      }
         *     }
         * </pre>
         * @param jsonObject 原始数据对象
         * @return DialogInfo
         * @throws JSONException
         */
        public static DialogInfo fromJson(JSONObject jsonObject) throws JSONException, PaymentException {
            if (jsonObject == null) {
                return null;
            }
            // A missing or non-object "dialogInfo" gives null rather than an exception.
            JSONObject dialog = jsonObject.optJSONObject("dialogInfo");
            if (dialog == null) {
                return null;
            }
            DialogInfo dialogInfo = new DialogInfo();
            dialogInfo.mTitle = dialog.optString("title");
            // Content is the only required field: getString throws JSONException when it is
            // absent. The optString fields below become "" when missing.
            dialogInfo.mContent = dialog.getString("content");
            dialogInfo.mPositiveBtnText = dialog.optString("positiveBtnText");
            dialogInfo.mNegativeBtnText = dialog.optString("negativeBtnText");
            dialogInfo.mCancelable = dialog.optBoolean("cancelable", false);
            // Absent gravity becomes 0, which is neither center nor bottom.
            dialogInfo.mGravity = dialog.optInt("gravity");
            dialogInfo.mPositiveBtnAction = DialogAction.fromJson(dialog.optJSONObject("positiveBtnAction"));
            dialogInfo.mNegativeBtnAction = DialogAction.fromJson(dialog.optJSONObject("negativeBtnAction"));
            return dialogInfo;
        }
    }
}
