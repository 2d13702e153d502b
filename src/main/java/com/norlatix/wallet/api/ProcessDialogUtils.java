/*
 * Static helpers that show the dialogs of a wallet process: a fixed expired notice, an error
 * message with OK and Cancel, an SMS captcha help dialog inflated from a layout, and a dialog
 * driven by a DialogInfo. The first two use SimpleDialogFragment on a given FragmentManager. The
 * other two build a NorlatixDialog through its AlertDialogBuilder and show it at once.
 */
package com.norlatix.wallet.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Agreement;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ProcessDialogUtils {
    /**
     * The dialog is made non-cancelable and has only an OK button, whose listener is the caller's.
     */
    public static void showProcessExpiredDialog(
            FragmentManager fm, Context context, DialogInterface.OnClickListener listener
    ) {
        SimpleDialogFragment fragment = new SimpleDialogFragment.Builder(1)
                .setMessage(context.getString(R.string.norlatix_process_expired))
                .setCancelable(false)
                .create();
        fragment.setPositiveButton(android.R.string.ok, listener);
        // Both process dialogs are shown under the same tag, "process error".
        fragment.show(fm, "process error");
    }

    public static void showProcessErrorDialog(
            FragmentManager fm, String message, DialogInterface.OnClickListener listener
    ) {
        SimpleDialogFragment fragment = new SimpleDialogFragment.Builder(
                1
        )
                .setMessage(message)
                .setCancelable(true)
                .create();
        fragment.setPositiveButton(android.R.string.ok, listener);
        // Cancel gets no listener, so tapping it runs no caller code.
        fragment.setNegativeButton(android.R.string.cancel, null);
        fragment.show(fm, "process error");
    }

    public static void showSmsCaptchaFaq(Context context) {
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View contentView = layoutInflater.inflate(R.layout.norlatix_check_sms_captcha_faq, null);
        Button btnOk = (Button) contentView.findViewById(R.id.button_ok);

        TextView telTv = (TextView) contentView.findViewById(R.id.tel_tv);
        // LinkMovementMethod lets the links in the phone text respond to taps.
        telTv.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(contentView);
        builder.setCancelable(true);
        builder.setStyle(1);

        final NorlatixDialog dialog = builder.create();
        dialog.show();
        // The OK button is wired after show; the lambda dismisses the dialog created just above
        // and then records the click.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * negativeListener handles the negative button and positiveListener the positive button. A null
     * info shows nothing.
     */
    public static void showEntryDataDialog(Activity activity,
                                           DialogInfo info,
                                           DialogInterface.OnClickListener negativeListener,
                                           DialogInterface.OnClickListener positiveListener) {
        if (info == null) {
            WalletLogger.debug("showEntryDataDialog, info is null");
            return;
        }
        // GRAVITY_NORMAL maps to style 2 and the alternate gravity to style 1; texts and both
        // listeners come straight from info.
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(
                activity).setStyle(info.isGravityNormal() ? 2
                : 1).setTitle(info.getTitle()).setMessage(info.getDesc()).setNegativeButton(info.getNegative(),
                negativeListener).setPositiveButton(info.getPositive(), positiveListener);
        // Only the first agreement is used, and only when both its title and URL are non-empty;
        // otherwise the dialog shows with no agreement link.
        if (info.getAgreement() != null && info.getAgreement().size() > 0) {
            final Agreement agreement = info.getAgreement().get(0);
            if (agreement != null && AppUtils.allNotEmpty(agreement.mTitle,
                    agreement.mUrl)) {
                builder.setAgreement(agreement.mTitle, (dialog, which) -> {
                    // Tapping the agreement opens the "norlatix.ServiceAgreement" entry from the
                    // activity with the agreement URL and request code -1.
                    EntryManager.getInstance().enterEntry("norlatix.ServiceAgreement", activity,
                            agreement.mUrl, null, -1);

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
            }
        }
        NorlatixDialog dialog = builder.create();
        dialog.show();
    }
}
