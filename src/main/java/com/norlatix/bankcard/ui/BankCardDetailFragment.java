/*
 * Shows one bank card's details, the bank services offered for it, and two ways to remove the
 * card. handleArguments reads the BankCard, and doInflateView finds the views. doActivityCreated
 * then sets the title, binds the card, installs the adapter, adds the footer and asks the
 * extension registered for BankServiceProvider for services, whose callback fills the list. Fast
 * removal starts an "UNBINDCARD" process, asks for the password in a bottom sheet, and calls
 * unbindCard when doFragmentResult sees RESULT_OK. NFC removal asks for confirmation, then deletes
 * the card through TsmUtils off the main thread. Both paths finish with RESULT_OK on success.
 */
package com.norlatix.bankcard.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlatix.bankcard.R;
import com.norlatix.bankcard.adapter.BankServiceAdapter;
import com.norlatix.bankcard.api.BankCardApi;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.GroupedList;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.internal.extension.ExtensionManager;
import com.norlatix.counter.model.BankCard;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.extension.IBankCardServiceProvider;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.item.BankCardListItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import extension.registry.model.ServiceDescriptor;

public class BankCardDetailFragment extends BasePaymentProcessFragment {
    private static final String TAG = "BankCardDetailFragment";

    private static final String BANK_SERVICE_ENTRY_ID = "entry.bankServiceProvider";

    /**
     * Request code for the password screen opened in startUnbindProcess; doFragmentResult matches
     * it before calling unbindCard.
     */
    private static final int REQUEST_PASSWORD = 0;
    private static final String BANK_INFO_EXTENSION_POINT =
            "com.norlatix.wallet.platform.bank_info_provider";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_CLASS = "class";
    private static final String THIRD_PARTY_PROVIDER_ID =
            "com.norlatix.bankcard.third_party_bank_service_provider";

    private ListView listView;
    private BankCardListItem cardItem;
    /**
     * Set by handleArguments and never null afterwards, since a missing card throws there; later
     * methods read it without checks.
     */
    private BankCard bankCard;
    private BankServiceAdapter adapter;
    private ProgressBar progressBar;

    /**
     * These three footer sections stay null until createFooterView runs; setupCardViews needs that
     * call to happen first.
     */
    private ViewGroup cardInfoGroup;
    private ViewGroup deleteFastContainer;
    private ViewGroup deleteNorlatixContainer;

    /**
     * 部分底层查询Dialog
     */
    private void showNfcSettingsDialog(String content) {
        // The dialog's positive button opens NFC settings.
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        // Built non-cancelable, so the user has to choose between Cancel, which only closes the
        // dialog, and the settings button.
        builder.setMessage(content).setCancelable(false);
        SimpleDialogFragment dialog = builder.create();
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(R.string.norlatix_bank_card_close_nfc_dialog_button_setting, new
                DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int
                            which) {
                        // started stays false only when the first startActivity threw
                        // ActivityNotFoundException. The second block runs only in that case, and
                        // its own failure is swallowed too, so the click never crashes.
                        boolean started = false;
                        try {
                            Intent startSettingsIntent = new Intent(Settings
                                    .ACTION_NFC_SETTINGS);
                            startSettingsIntent.setFlags(Intent
                                    .FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(startSettingsIntent);
                            started = true;
                        } catch (ActivityNotFoundException e) { /* ignored */
                        }

                        if (started == false) {
                            try {
                                Intent startSettingsIntent = new Intent(Settings
                                        .ACTION_NFC_SETTINGS);
                                startSettingsIntent.setFlags(Intent
                                        .FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().startActivity(startSettingsIntent);
                            } catch (ActivityNotFoundException e) { /* ignored */
                            }
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }
        );
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Carries the code from TsmUtils.deleteBankCard from the io thread to the main-thread
     * subscriber in closeNfc.
     */
    private static class CloseNfcResult {
        int resultCode;
    }

    private void closeNfc() {
        // deleteBankCard runs on a background scheduler and the result is handled on the main
        // thread, so views are only touched there, and only while the fragment is still added.
        rx.Observable.create(new rx.Observable.OnSubscribe<CloseNfcResult>() {
            @Override
            public void call(Subscriber<? super CloseNfcResult> emitter) {
                CloseNfcResult res = new CloseNfcResult();
                // Blocking call on the io scheduler that identifies the card by bankCard.mAid; the
                // returned code picks the branch in the subscriber.
                res.resultCode = TsmUtils.deleteBankCard(getActivity(), bankCard.mAid);
                emitter.onNext(res);
                emitter.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<CloseNfcResult>() {
            @Override
            public void call(CloseNfcResult closeNfcResult) {
                // The delete can complete after the user has left the screen. getString, dialogs
                // and setResult need an attached fragment, so in that case the result is dropped.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                // Code 0 is success; 4 and 16 each open the NFC settings dialog with their own
                // message; any other code, for example 7, gets the generic error toast.
                switch (closeNfcResult.resultCode) {
                    case 0:
                        showToast(R.string.norlatix_bank_card_close_nfc_done);

                        // An empty bundle is returned with RESULT_OK, unlike unbindCard, which
                        // also returns the processId.
                        Bundle result = new Bundle();
                        setResult(RESULT_OK, result);
                        finish();
                        break;
                    // 异常银行卡无法删除
                    case 4:
                        showNfcSettingsDialog(getString(R.string
                                .norlatix_bank_card_close_nfc_failed_never_open));
                        break;
                    // 异常银行卡无法删除
                    case 16:
                        showNfcSettingsDialog(getString(R.string
                                .norlatix_bank_card_close_nfc_not_routing_ese));
                        break;
                    default:
                        showToast(R.string.norlatix_bank_card_close_nfc_error);
                        break;
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed delete, or a failure in the result handler, ends like an unknown code.
                if (isAdded()) {
                    dismissProgressDialog();
                    showToast(R.string.norlatix_bank_card_close_nfc_error);
                }
            }
        });
    }

    /**
     * 银行卡详情底部UI
     */
    private View createFooterView() {
        // Inflated with no parent so it can be handed to ListView.addFooterView; without a parent,
        // the layout params of the XML root are not applied.
        LinearLayout footerView = (LinearLayout) LayoutInflater.from
                (getActivity()).inflate(R.layout.norlatix_bank_card_detail_footer, null, false);

        // Kept in fields so setupCardViews can toggle their visibility after this method returns.
        cardInfoGroup = footerView.findViewById(R.id.card_info_group);
        deleteFastContainer = footerView.findViewById(R.id.delete_fast_container);
        deleteNorlatixContainer = footerView.findViewById(R.id.delete_norlatix_container);

        ((TextView) footerView.findViewById(R.id.category))
                .setText(R.string.norlatix_bank_card_info_group_title);

        TextView summary = footerView.findViewById(R.id.summary);
        TextView subSummary = footerView.findViewById(R.id.sub_summary);
        // The virtual number is set even when it is empty; setupCardViews hides this group for NFC
        // cards without a number and for every non-NFC card.
        String virtualCardNum = bankCard.mVirtualCardNum;
        summary.setText(R.string.norlatix_bank_card_device_card_number);
        subSummary.setText(virtualCardNum);

        // Fast removal goes straight into the password-protected unbind process, with no
        // confirmation dialog first.
        footerView.findViewById(R.id.delete_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                WalletLogger.debug(TAG, "deleteFastView clicked");
                startUnbindProcess();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        footerView.findViewById(R.id.delete_norlatix).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder
                        (1);
                // Confirmation is required before the irreversible NFC delete; Cancel does nothing
                // and leaves the card in place.
                builder.setMessage(getString(R.string.norlatix_bank_card_close_nfc_alert)).setCancelable(false);
                SimpleDialogFragment dialog = builder.create();
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown here and dismissed in closeNfc's result
                        // or error handler on every result code.
                        showProgressDialog(R.string.norlatix_bank_card_close_nfc_loading);
                        // 异步删除NFC卡
                        closeNfc();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                dialog.show(getFragmentManager(), null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return footerView;
    }

    /**
     * Shown for the single error code that unbindCard singles out; OK only dismisses the dialog,
     * so the card stays bound and the screen stays open.
     */
    private void showStopUnbindDialog() {
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder
                (1);
        builder.setTitle(getString(R.string.norlatix_stop_unbind_bank_card_title))
                .setMessage(getString(R.string.norlatix_stop_unbind_bank_card_message));

        SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        dialog.show(getFragmentManager(), "StopUnbind");
    }

    /**
     * First step of unbinding: a server process has to exist before the password screen opens,
     * because its id goes to InputPasswordFragment and unbindCard later sends getProcessId().
     */
    private void startUnbindProcess() {
        showProgressDialog(R.string.norlatix_handle_loading);
        PlatformApiUtil.startProcess(getSession(),
                "UNBINDCARD",
                "",
                null,
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo result) {
                        super.handleSuccess(result);

                        WalletLogger.debug(TAG, "start process success");
                        dismissProgressDialog();
                        // The process id and type go to the base class's initProcess, and the same
                        // id is passed to the password screen, whose result comes back to
                        // doFragmentResult under REQUEST_PASSWORD.
                        initProcess(result.mProcessId, result.mProcessType);

                        Bundle args = new Bundle();
                        args.putString("processId", result.mProcessId);
                        args.putString("miref", "unbindCard");
                        args.putBoolean("isPassSet", true);
                        startFragmentForResult(InputPasswordFragment.class, args,
                                REQUEST_PASSWORD, null, BottomSheetActivity.class);
                    }

                    @Override
                    protected void handleError(int code, String desc, Throwable e) {
                        super.handleError(code, desc, e);
                        WalletLogger.debug(TAG, "start process failed code : " + code + " ; " +
                                "errDesc : " + desc, e);
                        dismissProgressDialog();
                        // The failed code and desc go to markError before the toast; the screen
                        // stays open and the password step is skipped.
                        markError(code, desc);

                        showToast(desc);
                    }
                });
    }

    /**
     * Footer visibility by card kind. An NFC card shows fast removal only when it is also
     * mIsFastCard, and shows card info only when it has a virtual number, while NFC removal keeps
     * its inflated state. A non-NFC card shows fast removal only. For example, an NFC card that is
     * not fast and has no virtual number hides both fast removal and card info.
     */
    private void setupCardViews() {
        // createFooterView has to run before the visibility calls below, because it assigns the
        // three container fields.
        listView.addFooterView(createFooterView());
        if (bankCard.mIsNfcCard) {
            if (!bankCard.mIsFastCard) {
                deleteFastContainer.setVisibility(View.GONE);
            } else {
                deleteFastContainer.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(bankCard.mVirtualCardNum)) {
                cardInfoGroup.setVisibility(View.GONE);
            } else {
                cardInfoGroup.setVisibility(View.VISIBLE);
            }
        } else {
            cardInfoGroup.setVisibility(View.GONE);
            deleteNorlatixContainer.setVisibility(View.GONE);
            deleteFastContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        addFlag("jumpbackpoint");
        // 卡类型: 1 为借记卡, 2 为信用卡
        final boolean isCreditCard = bankCard.mCardType == 2;
        // Any type other than 2 is titled as debit, while the tracking below records only types 1
        // and 2.
        String titleType = getString(isCreditCard ? R.string.norlatix_bank_card_type_credit : R
                .string.norlatix_bank_card_type_debit);
        setTitle(getString(R.string.norlatix_bank_cards_detail_title, titleType));

        cardItem.bindViewsWithoutArrow();
        cardItem.bindCard(bankCard);

        // The adapter is set before setupCardViews adds the footer and before loadBankService,
        // whose callback fills this adapter.
        adapter = new BankServiceAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        setupCardViews();

        // Starts the asynchronous service query; the progress bar shown inside stays up until the
        // callback or an instantiation failure hides it.
        loadBankService(getSession(), bankCard, bankServicesCallback);

        // Page-view event named by card type and tagged with the bank name; any other type records
        // nothing.
        if (bankCard.mCardType == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("bank_name", bankCard.mBankName);
            TrackingUtils.recordEvent("debitcard_detail", params);
        } else if (bankCard.mCardType == 2) {
            Map<String, String> params = new HashMap<>();
            params.put("bank_name", bankCard.mBankName);
            TrackingUtils.recordEvent("creditcard_detail", params);
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_PASSWORD:
                // Any other result code leaves the card bound and shows no message.
                if (resultCode == RESULT_OK) {
                    unbindCard(bankCard.mBindId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Only view lookups happen here; binding the card waits for doActivityCreated.
        View view = inflater.inflate(R.layout.norlatix_bank_card_detail, container, false);
        cardItem = view.findViewById(R.id.bank_card_item);
        listView = view.findViewById(android.R.id.list);
        progressBar = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Paired with recordPageStart in doResume under the same page name, so each visible period
        // is timed.
        TrackingUtils.recordPageEnd(getActivity(), "BankCardDetail");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "BankCardDetail");
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // BankCardDetailLocalEntry leaves out "bankCard" when the caller's args are null or don't
        // parse, so such launches end here with an exception.
        bankCard = (BankCard) args.getSerializable("bankCard");
        if (bankCard == null) {
            throw new IllegalArgumentException("bankCard is null");
        }
    }

    /**
     * Second step of unbinding, run after the password check. It sends getProcessId() with the
     * card's bind id and, on success, returns RESULT_OK carrying that processId and closes the
     * screen.
     */
    private void unbindCard(String bindId) {
        showProgressDialog(R.string.norlatix_handle_loading);
        BankCardApi api = ServiceCache.getInstance(BankCardApi.class);
        RxUtils.executeCall(api.unbindCard(getProcessId(), bindId),
                new ApiCallback<NorlatixResponse>(getContext()) {
                    @Override
                    protected boolean handleError(int code, String desc, Throwable data,
                                                  NorlatixResponse errorObject) {
                        // Four-argument error path: code 2020010 gets the stop-unbind dialog and a
                        // NetworkException gets the expired dialog, both returning true. Any other
                        // error goes to the base class, whose return value is passed back.
                        dismissProgressDialog();
                        if (code == 2020010) {
                            showStopUnbindDialog();
                        } else if (data instanceof NetworkException) {
                            showExpiredDialog();
                        } else {
                            return super.handleError(code, desc, data, errorObject);
                        }
                        return true;
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG, "unbind success");
                        dismissProgressDialog();
                        Bundle result1 = new Bundle();
                        result1.putString("processId", getProcessId());
                        setResult(RESULT_OK, result1);
                        finish();
                    }

                    @Override
                    protected void handleError(int code, String desc, Throwable data) {
                        // The three-argument hook logs the error, dismisses the progress dialog
                        // and shows desc as a toast.
                        super.handleError(code, desc, data);
                        WalletLogger.debug(TAG, "unbind failed code : " + code + " : errDesc : " +
                                desc, data);
                        dismissProgressDialog();

                        showToast(desc);
                    }
                });
    }

    /**
     * Finds the descriptor under BANK_SERVICE_ENTRY_ID, instantiates its class as
     * IBankCardServiceProvider and calls bindBankCard, so the reply arrives through callback. Here
     * only an exception from instantiation hides the progress bar; otherwise hiding is left to the
     * callback.
     */
    private void loadBankService(Session session, BankCard bankCard,
                                 IBankCardServiceProvider.Callback callback) {
        progressBar.setVisibility(View.VISIBLE);
        ServiceDescriptor extension = ExtensionManager.getInstance().getExtension(
                BANK_SERVICE_ENTRY_ID);
        if (extension == null) {
            WalletLogger.debug(TAG, "loadBankService extension is null");
            return;
        }

        try {
            IBankCardServiceProvider provider = ExtensionManager.getInstance()
                    .instantiate(extension.getClassName(),
                            IBankCardServiceProvider.class);
            if (provider != null) {
                provider.bindBankCard(session, bankCard, callback);
            } else {
                WalletLogger.debug(TAG, "loadBankService provider is null");
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            WalletLogger.debug(TAG, "load bank Service failed.", e);
        }
    }

    /**
     * 查询三方列表回调
     */
    private IBankCardServiceProvider.Callback bankServicesCallback = new IBankCardServiceProvider
            .Callback() {
        // Replaces the list contents with one group per map key, titled with that key and holding
        // its entries; for example, a map with two keys yields two groups.
        @Override
        public void onResultWithCards(BankCard bankCard2,
                                      Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>> map) {
            progressBar.setVisibility(View.GONE);
            adapter.clear();

            ArrayList groups = new ArrayList<>();
            for (Map.Entry<String, ArrayList<IBankCardServiceProvider.AccountEntry>> entry : map.entrySet()) {
                String key = entry.getKey();
                ArrayList<IBankCardServiceProvider.AccountEntry> array = entry.getValue();
                GroupedList.Group group = adapter.new Group();
                group.setTitle(key);
                group.setItems(array);
                groups.add(group);
            }

            adapter.setData(groups);
        }

        @Override
        public void onResult(BankCard card) {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * 查询三方Item点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A footer added through addFooterView is served by HeaderViewListAdapter with id -1,
            // so clicks on the footer are only logged.
            if (id > -1) {
                // 视图类型 1 为银行服务条目
                if (adapter != null && adapter.getItemViewType(position) == 1) {
                    IBankCardServiceProvider.AccountEntry card =
                            (IBankCardServiceProvider.AccountEntry) adapter.getItem(position);
                    Bundle data = new Bundle();
                    // Only the credit card bill entry receives bankName and tailNo; every other
                    // entry gets an empty bundle.
                    if (TextUtils.equals(card.entryData.mId,
                            "norlatix.creditCardBillDetail")) {
                        data.putString("bankName", bankCard.mBankName);
                        data.putString("tailNo", bankCard.mCardTailNum);
                    }
                    WalletLogger.debug(TAG, "onItemClick entry id  : " + card.entryData
                            .mId);
                    // Request code -1 is passed, and doFragmentResult here handles only
                    // REQUEST_PASSWORD.
                    EntryManager.getInstance().enterEntry(getActivity(),
                            card.entryData, data, -1);
                }
            } else {
                WalletLogger.debug(TAG, "id : " + id);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
}
