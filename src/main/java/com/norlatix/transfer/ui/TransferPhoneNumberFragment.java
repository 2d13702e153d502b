/*
 * Lets the user confirm a transfer recipient who was found by phone number, driven by
 * TransferPhoneNumberPresenter through SelectContactView callbacks. showContacts offers a pick
 * list whose choice goes to the presenter's setSelectMode. onSelected then shows a confirm dialog,
 * and confirming calls showInfo, which opens TransferAmountFragment with request code 1, whose
 * result onResult forwards before closing. The loading callbacks have other roles here: showHint
 * shows a progress dialog, showLoading dismisses it, and hideLoading shows a notice dialog.
 * Cancel, back-key, notice and error paths all finish the page.
 */
package com.norlatix.transfer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.CommonPadActivity;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.transfer.R;
import com.norlatix.transfer.model.PhoneNumberInfo;
import com.norlatix.transfer.presenter.TransferPhoneNumberPresenter;
import com.norlatix.transfer.SelectContactContract.SelectContactView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class TransferPhoneNumberFragment extends BasePaymentFragment implements SelectContactView {

    @Override
    public void onSelected(final Bundle extras, PhoneNumberInfo info) {
        // toType stays 0 when the user name equals confirmId; then the name line shows the generic
        // account string and the id line shows the raw id. Otherwise toType is 1, the name line
        // shows the user name, and the id is formatted with the account template.
        int toType = 0;
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity());
        String accountOrMimoneyId = info.transferUserName;
        String confirmId = info.transferXiaomiId;
        View view = View.inflate(getActivity(), R.layout.norlatix_transfer_phone_number_confirm, null);

        builder.setView(view);
        builder.setTitle(getString(R.string.norlatix_transfer_phone_number_confirm_title));

        // TextUtils.equals also treats two null values as equal, which selects the toType 0
        // branch.
        if (TextUtils.equals(accountOrMimoneyId, confirmId)) {
            accountOrMimoneyId = getString(R.string.norlatix_mi_account);
        } else {
            toType = 1;
        }
        ((TextView) view.findViewById(R.id.name)).setText(accountOrMimoneyId);
        ((TextView) view.findViewById(R.id.xiaomi_id))
                .setText(toType == 0 ? info.transferXiaomiId : getString(R.string.norlatix_transfer_phone_number_confirm_account, info.transferXiaomiId));
        ((TextView) view.findViewById(R.id.phone_num))
                .setText(getString(R.string.norlatix_transfer_phone_number_confirm_phone_number, info.transferPhoneNumber));
        final Dialog dialog = builder.create();
        dialog.show();
        // With cancel disabled, the dialog closes only through the confirm or cancel button.
        dialog.setCancelable(false);
        ((Button) view.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming opens the amount screen with the same extras that onSelected
                // received.
                showInfo(extras);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling the recipient ends this page rather than going back to the contact
                // list.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void showInfo(Bundle extras) {
        // Request code 1 is the only code onResult forwards.
        startFragmentForResult(TransferAmountFragment.class, extras, 1, null, CommonPadActivity.class);
    }

    @Override
    public void showLoading() {
        // Dismisses the progress dialog that showHint opened.
        dismissProgressDialog();
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "TRANSFER_PhoneNumber");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "TRANSFER_PhoneNumber");
    }

    @Override
    public void hideLoading() {
        // The notice is not cancelable, so the page closes only through its single button.
        final SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setTitle(getString(R.string.norlatix_transfer_phone_number_confirm_title));
        builder.setMessage(getString(R.string.norlatix_transfer_phone_number_no_user_summary));
        final SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(R.string.norlatix_i_know, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
            }
        });
        dialog.setCancelable(false);
        // The dialog is shown under the fragment-manager tag "notify".
        dialog.show(getFragmentManager(), "notify");
    }

    @Override
    public Presenter onCreatePresenter() {
        return new TransferPhoneNumberPresenter();
    }

    @Override
    public void showHint(String content) {
        showProgressDialog(content);
    }

    @Override
    public void showContacts(ArrayList<String> contacts, final int limit) {
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity());
        builder
                .setTitle(getString(R.string.norlatix_transfer_phone_number_select_title))
                .setItems(contacts.toArray(new CharSequence[contacts.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {

                                // Only indices below limit are accepted; with 3 entries and a
                                // limit of 2, tapping the third entry does nothing and the list
                                // stays open.
                                if (which >= 0 && which < limit) {
                                    dialog.dismiss();
                                    ((TransferPhoneNumberPresenter) getPresenter()).setSelectMode(which);
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                            }
                        });
        Dialog dialog = builder.create();
        // With cancel disabled, the back key is handled here: it dismisses the dialog, finishes
        // the page and consumes the event, while other keys fall through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Only the amount screen's result is passed upward, but the page finishes for any request
        // code.
        if (requestCode == 1) {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    public void showErrorTip(int errorCode, String errorDesc) {
        // The error is recorded and shown as a toast before the page closes.
        markError(errorCode, errorDesc);
        showToast(errorDesc);
        finish();
    }
}
