/*
 * Shows an installment-payment prompt whose kind depends on the user type passed in, either
 * directly or unpacked from a Bundle. show() picks one of two paths. The bank-card prompt's button
 * opens the entry with a Bundle and request code 109. The start prompt's button opens the entry
 * without data and then chains to an end prompt, which reports a result to the fragment under the
 * same code 109. Dismiss and show listeners must be set with setDialogListeners before show() to
 * be attached, and reset() drops them along with the dialog reference.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.counter.R;
import com.norlatix.counter.model.InstallmentInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TermPayDialogController {
    private InstallmentInfo.TermUserType opStatus;
    private Entry entry;
    private String installmentDesc;
    private String installmentTitle;
    private String buttonText;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;
    private NorlatixDialog currentDialog;

    public TermPayDialogController(InstallmentInfo.TermUserType opStatus, Entry entry, String installmentDesc) {
        this.opStatus = opStatus;
        this.entry = entry;
        this.installmentDesc = installmentDesc;
    }

    /**
     * Each text falls back to its string resource when the stored value is null or empty, since
     * TextUtils.isEmpty treats both alike.
     */
    private void showBankcardDialog(BaseFragment fragment, final String processId) {
        Context context = fragment.getActivity();
        String title = TextUtils.isEmpty(installmentTitle) ? context
                .getString(R.string.norlatix_term_pay_type_title) : installmentTitle;
        String message = TextUtils.isEmpty(
                installmentDesc) ? context.getString(R.string.norlatix_term_pay_type_bindcard_summary)
                : installmentDesc;
        String buttonTextResource = TextUtils.isEmpty(buttonText) ? context
                .getString(R.string.norlatix_term_pay_type_bindcard_btn_text) : buttonText;

        currentDialog = new NorlatixDialog.AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonTextResource,
                (dialog, which) -> {
                    // The entry receives processId, isTermPay=true and, when the resource text is
                    // non-empty, choosePayTypeTitle.
                    Bundle termInfo = new Bundle();
                    termInfo.putString("processId", processId);
                    termInfo.putBoolean("isTermPay", true);

                    String choosePayTypeTitle = context
                            .getString(R.string.norlatix_term_pay_choose_bankcard_title);
                    if (!TextUtils.isEmpty(choosePayTypeTitle)) {
                        termInfo.putString("choosePayTypeTitle",
                                choosePayTypeTitle);
                    }

                    // Request code 109 matches the code the end prompt passes to doFragmentResult,
                    // so the fragment's result handling sees one code from either path.
                    EntryManager.getInstance()
                            .enterEntry(fragment, entry, termInfo,
                                    109);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setCancelable(true).create();
        // Only the listeners held at this moment are attached; calling setDialogListeners
        // afterwards does not reach an already created dialog.
        currentDialog.setOnDismissListener(dismissListener);
        currentDialog.setOnShowListener(showListener);
        currentDialog.show();
    }

    /**
     * opStatus must be non-null, because equals is called on it; any type other than the two
     * handled shows nothing.
     */
    public void show(BaseFragment fragment, String processId) {
        if (opStatus.equals(InstallmentInfo.TermUserType.TERM_USER_BANKCARD)) {
            showBankcardDialog(fragment, processId);
        } else if (opStatus.equals(InstallmentInfo.TermUserType.TERM_USER_MIFI_SCAN)) {
            showMifiStartDialog(fragment);
        }
    }

    /**
     * Only this constructor can set the title and button-text overrides. Missing keys leave fields
     * null, so the resource defaults are used.
     */
    public TermPayDialogController(Bundle data) {
        opStatus = (InstallmentInfo.TermUserType) data.get("opStatus");
        entry = (Entry) data.get("entry");
        installmentDesc = data.getString("installmentDesc");
        installmentTitle = data.getString("installmentTitle");
        buttonText = data.getString("buttonText");
    }

    private void showMifiStartDialog(BaseFragment fragment) {
        Context context = fragment.getActivity();
        String title = TextUtils.isEmpty(installmentTitle) ? context
                .getString(R.string.norlatix_term_pay_type_title) : installmentTitle;
        String message =
                TextUtils.isEmpty(installmentDesc) ? context.getString(
                        R.string.norlatix_term_pay_type_mifi_start_summary) : installmentDesc;
        String buttonTextResource = TextUtils.isEmpty(buttonText) ? context
                .getString(R.string.norlatix_term_pay_type_mifi_btn_text) : buttonText;

        this.currentDialog = new NorlatixDialog.AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonTextResource, (dialog, which) -> {
                    // Request code -1 passes no data. The start dialog is dismissed before the end
                    // prompt replaces currentDialog.
                    EntryManager.getInstance().enterEntry(fragment, entry, null, -1);
                    dialog.dismiss();

                    showMifiEndDialog(fragment);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setCancelable(true).create();
        this.currentDialog.setOnDismissListener(dismissListener);
        this.currentDialog.setOnShowListener(showListener);
        this.currentDialog.show();
    }

    /**
     * Texts here are fixed resources and ignore the stored overrides. Its button reports RESULT_OK
     * with termPayByJr=true under code 109 straight to the fragment.
     */
    private void showMifiEndDialog(BaseFragment fragment) {
        Context context = fragment.getActivity();
        String title = context.getString(R.string.norlatix_term_pay_type_mifi_end_title_text);
        String message = context.getString(R.string.norlatix_term_pay_type_mifi_end_summary);

        this.currentDialog = new NorlatixDialog.AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setButton(R.string.norlatix_term_pay_type_mifi_end_btn_text,
                (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("termPayByJr", true);
                    fragment.doFragmentResult(109,
                            Activity.RESULT_OK, bundle);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setCancelable(true).create();

        this.currentDialog.setOnDismissListener(dismissListener);
        this.currentDialog.setOnShowListener(showListener);
        this.currentDialog.show();
    }

    /**
     * Does not dismiss a dialog that is showing; it only drops the references.
     */
    public void reset() {
        this.dismissListener = null;
        this.showListener = null;
        this.currentDialog = null;
    }

    /**
     * Applies to every dialog created afterwards, including the end prompt chained from the start
     * prompt.
     */
    public void setDialogListeners(DialogInterface.OnDismissListener dismissListener,
                                   DialogInterface.OnShowListener showListener) {
        this.dismissListener = dismissListener;
        this.showListener = showListener;
    }
}
