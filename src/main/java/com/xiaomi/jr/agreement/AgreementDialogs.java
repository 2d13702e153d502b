/*
 * Builds the agreement-update dialog text from an AgreementConfig and shows it through the host's
 * dialog delegate. Each numbered placeholder in extraInfo is replaced with link markup for the
 * matching agreement, then the non-empty content lines are appended. Agreeing submits the
 * agreement through AgreementManager and notifies its callback, while disagreeing only notifies.
 * dialogShowing is a static flag that is set after the show call and cleared by either button.
 */
package com.xiaomi.jr.agreement;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.AppInfoUtils2;

import java.util.List;

public class AgreementDialogs {
    public static boolean dialogShowing = false;

    public static void showDialog(Context context, AgreementConfig agreementConfig) {
        String extraInfo;
        // Nothing is shown unless an update is flagged, at least one agreement exists and
        // extraInfo is non-empty; these are the same checks AgreementManager makes, so direct
        // calls are guarded too.
        if (agreementConfig != null
                && agreementConfig.getHasUpdate()
                && agreementConfig.getUpdateAgreementList() != null
                && !agreementConfig.getUpdateAgreementList().isEmpty()
                && !TextUtils.isEmpty(agreementConfig.getExtraInfo())) {
            List<AgreementInfo> agreementList = agreementConfig.getUpdateAgreementList();
            String linkedExtraInfo = agreementConfig.getExtraInfo();

            // Placeholders are 1-based: with two agreements, "{1}" and "{2}" become "<txt
            // href='url'>《name》</txt>" for list items 0 and 1, replace covers every occurrence,
            // and a "{3}" in the text stays unchanged.
            for (int i = 0; i < agreementList.size(); i++) {
                AgreementInfo agreementInfo = agreementList.get(i);
                linkedExtraInfo = linkedExtraInfo.replace(
                        "{" + (i + 1) + "}",
                        String.format("<txt href='%s'>《%s》</txt>", agreementInfo.getUrl(), agreementInfo.getName()));
            }

            StringBuilder update_contents = new StringBuilder();
            List<String> contents = agreementConfig.getUpdateContents();
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    String item = contents.get(i);
                    // Null or empty lines are skipped, and each kept line is preceded by a
                    // newline, so the content starts on a new line after the linked text.
                    if (!TextUtils.isEmpty(item)) {
                        update_contents.append("\n");
                        update_contents.append(item);
                    }
                }
            }
            extraInfo = linkedExtraInfo + update_contents;

            AgreementManager.getInstance().getDialogDelegate().getDialogDelegate().showDialog(
                    context,
                    AppInfoUtils2.getAppName(context),
                    extraInfo,
                    false,
                    false,
                    context.getString(R.string.dialog_confirm_text_agree),
                    context.getString(R.string.dialog_negative_text_disagree),
                    (dialog, which) -> {
                        // The submit comes before the callback, and submitAgreement handles its
                        // own network errors and retries.
                        dialogShowing = false;
                        AgreementManager.getInstance().submitAgreement();
                        if (AgreementManager.getInstance().getCallback() != null) {
                            AgreementManager.getInstance().getCallback().onAgree();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    },
                    (dialog, which) -> {
                        dialogShowing = false;
                        if (AgreementManager.getInstance().getCallback() != null) {
                            AgreementManager.getInstance().getCallback().onDisagree();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    },
                    "agreement");
            dialogShowing = true;
        }
    }
}
