/*
 * Builds and shows a consent dialog whose positive button only proceeds once the agreement box in
 * its custom view is checked. buildCtaDialog assembles the dialog around a CtaView, and the
 * positive-button handler reads that view's checkbox at click time. showCtaWithListeners builds
 * the dialog and hands it to showCtaDialog, which shows it through DialogManager under the "cta"
 * tag. Acceptance records the pass in CtaPrefs, runs the caller's listener, may send a broadcast,
 * and only then dismisses. Neither button dismisses automatically, so the dialog stays up after an
 * unchecked agree or an exit click unless a listener closes it.
 */
package com.xiaomi.jr.scaffold.cta;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.richtext.RichTextFormatter;
import com.xiaomi.jr.richtext.RichTextLinks;
import com.xiaomi.jr.scaffold.R;

public class CtaDialog {
    private static final String CTA_ACTION = "com.norlatix.action.CTA";

    public static void showCtaDialog(Context activity, AlertDialog ctaDialog) {
        DialogManager.show(ctaDialog, activity, "cta");
    }
    public static void showCtaWithListeners(Context activity,
                                     DialogInterface.OnClickListener onAgreeToContinue,
                                     DialogInterface.OnClickListener onExitApp) {

        showCtaDialog(activity, buildCtaDialog(activity, onAgreeToContinue, onExitApp));
    }

    public static AlertDialog buildCtaDialog(Context activity,
                                             DialogInterface.OnClickListener onAgreeToContinue,
                                             DialogInterface.OnClickListener onExitApp) {
        // The context is cast to Activity here, so callers must pass an Activity. An activity that
        // is no longer alive yields null instead of a dialog.
        if (!ActivityStateChecker.isActivityAlive((Activity) activity)) {
            return null;
        }

        final CtaView customView = new CtaView();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.cta_title)
                .setCustomView(customView)
                .setNegativeButton(R.string.cta_exit_app, (dialog, which) -> {
                    if (onExitApp != null) {
                        onExitApp.onClick(dialog, which);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setPositiveButton(R.string.cta_agree_continue, (dialog, which) -> {
                    // customView.agreeBox is only set once the dialog creates its view, so this
                    // reads the checkbox that is on screen at click time. The pass is stored
                    // before the caller's listener runs, so that listener already sees
                    // CtaPrefs.getPassed() as true.
                    if (customView.agreeBox.isChecked()) {
                        CtaPrefs.markPassed(activity);

                        if (onAgreeToContinue != null) {
                            onAgreeToContinue.onClick(dialog, which);
                        }

                        // the wallet app also tells dalmedor that the CTA has been accepted
                        if ("com.norlatix.wallet".equals(activity.getPackageName())) {
                            sendCtaBroadcast(activity);
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        // An unchecked box leaves the dialog open, because dismissOnButtonClick is
                        // false, and the toast is the only feedback.
                        Utils.showToast(activity, R.string.cta_agreement_error, Toast.LENGTH_SHORT);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setCancelable(false)
                .setDismissOnButtonClick(false)
                .setOnShowListener(dialogInterface -> {
                    AlertDialog alertDialog = ((AlertDialog) dialogInterface);
                    // Cancelability is set again once the dialog is shown, together with link
                    // handling on the message view so that links in it respond to taps.
                    alertDialog.setCancelable(false);
                    alertDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                });

        return builder.create();
    }

    /**
     * Limited to the dalmedor package and to receivers holding its CTA_CONFIRM permission.
     */
    private static void sendCtaBroadcast(Context context) {
        Intent intent = new Intent(CTA_ACTION);
        intent.setPackage("com.miui.dalmedor");
        context.sendBroadcast(intent, "com.miui.dalmedor.permission.CTA_CONFIRM");
    }

    /**
     * Creates the dialog body: a scrolling rich-text declaration, the agreement checkbox, and a
     * hint formatted with the package name and the environment. agreeBox stays null until
     * createView runs, and each call replaces it.
     */
    static class CtaView implements AlertDialog.CustomViewCreator {
        public CheckBox agreeBox;

        @Override
        public View createView(AlertDialog dialog) {
            Context context = dialog.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View customView = inflater.inflate(R.layout.cta_view, null, false);

            TextView declaration = customView.findViewById(R.id.declaration);
            declaration.setMovementMethod(ScrollingMovementMethod.getInstance());
            RichTextFormatter.applyRichText(declaration, context.getString(R.string.impunity_declaration));

            CheckBox agreementCheckbox = customView.findViewById(R.id.agreement_checkbox);
            agreementCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
            // If the view is created again, the new checkbox takes over the previous one's checked
            // state, so a rebuild does not clear the user's tick. On the first call it starts
            // unchecked.
            agreementCheckbox.setChecked(agreeBox != null ? agreeBox.isChecked() : false);

            TextView agreementHint = customView.findViewById(R.id.agreement_hint);
            RichTextFormatter.applyRichText(agreementHint,
                    context.getString(R.string.impunity_agreement,
                            context.getPackageName(), Environment.getEnvironment()));

            // Assigned only after the old state has been copied above, so the positive button then
            // reads this newest checkbox.
            agreeBox = agreementCheckbox;
            RichTextLinks.bindDialog(declaration, dialog);

            return customView;
        }

    }
}
