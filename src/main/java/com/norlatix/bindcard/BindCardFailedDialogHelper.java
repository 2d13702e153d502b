/*
 * Shows a failed-binding dialog filled from the norlatix_bind_card_failed layout with the given
 * title and subtitle. Its FAQ button opens the supplied Entry through EntryManager, or the
 * bind-card FAQ page tagged with the error code when no Entry is given. Its return button only
 * dismisses the dialog.
 */
package com.norlatix.bindcard;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class BindCardFailedDialogHelper {

    /**
     * Base FAQ address; the no-entry branch appends a fragment of the form
     * #a=error&code=<errorCode> to it.
     */
    private static final String FAQ_URL = "https://app.wallet-help.example?id=norlatix.faq.bindCard&hybrid_up_mode=back";

    public static void showFailedDialog(BaseFragment fragment, String title, String subTitle,
                                        int errorCode, Entry entry) {
        FragmentActivity activity = fragment.getActivity();
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View detailView = inflater.inflate(R.layout.norlatix_bind_card_failed, null);
        TextView textTitle = detailView.findViewById(R.id.title);
        TextView textSubTitle = detailView.findViewById(R.id.summary);
        Button faq = detailView.findViewById(R.id.button_faq);
        Button ret = detailView.findViewById(R.id.button_return);

        textTitle.setText(title);
        textSubTitle.setText(subTitle);
        faq.setOnClickListener(v -> {
            if (entry != null) {
                EntryManager.getInstance().enterEntry(fragment, entry, null, -1); } else {
                // Example: errorCode 2010033 yields the FAQ address followed by
                // #a=error&code=2010033, opened under entry id norlatix.faq.bindCard.
                EntryManager.getInstance().enterEntry("norlatix.faq.bindCard", fragment, FAQ_URL + "#a=error&code=" + errorCode, null, -1); } SensorsDataAutoTrackHelper.trackViewOnClick(v); });

        // The dialog must exist before the return listener below, which captures it;
        // setCancelable(false) is requested, so closing is left to that button.
        NorlatixDialog dialog = builder.setView(detailView).setStyle(2).setCancelable(false).create();
        ret.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.show();
    }
}
