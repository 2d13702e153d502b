/*
 * Shows the detail page for one bank card. handleArguments reads the card from the arguments.
 * doActivityCreated then draws the card header, loads the card's bank services into a grouped list
 * and, unless the card level is 2, adds a footer that starts unbinding. Unbinding takes three
 * steps: startUnbindCard opens an UNBINDCARD process, the password screen is opened for a result,
 * and doFragmentResult then calls unbindCard with the card's bind id. cardInfo is shared by every
 * step, and when it is null doActivityCreated sets up nothing. A successful unbind hands the
 * process id back to the caller and finishes the page.
 */
package com.norlatix.cardlist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.adapter.CardDetailAdapter;
import com.norlatix.cardlist.api.CardApi;
import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.cardlist.data.BankServiceItem;
import com.norlatix.cardlist.data.BankServiceResult;
import com.norlatix.common.data.GroupedList;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.BankCard;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.BankCardApi;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.item.BankCardListItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDetailFragment extends BasePaymentProcessFragment {
  private static final String TAG = "CardDetailFragment";

  /**
   * Header view that shows the card itself; doActivityCreated binds it without an arrow.
   */
  private BankCardListItem bankCardItem;

  private ListView listView;

  private ProgressBar progressBar;

  /**
   * Request code used to match the password screen's result in doFragmentResult.
   */
  private interface RequestCode {
    int REQUEST_INPUT_PASSWORD = 0;
  }

  /**
   * Card taken from the "bankCard" argument; the item listener, the footer and unbinding all read
   * it.
   */
  private BankCardInfo cardInfo;

  /**
   * Created in doActivityCreated before the services load, because the load callback fills it; the
   * item listener checks it for null.
   */
  private CardDetailAdapter adapter;

  /**
   * Opens the entry behind a service row. Every branch ends in trackListView, so ignored clicks
   * are still tracked.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // ListView reports an id of -1 for footer views such as the delete footer, so these rows are
      // logged and go no further.
      if (id <= -1) {
        WalletLogger.debug(TAG, "id : " + id);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        return;
      }

      // Only rows of view type 1 are cast to BankServiceItem and opened; rows of other types are
      // only tracked.
      if (adapter != null && adapter.getItemViewType(position) == 1) {
        BankServiceItem item = (BankServiceItem) adapter.getItem(position);
        WalletLogger.debug(TAG, "entry id : " + item.getEntry().mId);
        Bundle bundle = new Bundle();
        // The credit card bill entry receives the bank name and tail number of this card; every
        // other entry gets an empty bundle.
        if (TextUtils.equals(
            item.getEntry().mId, "norlatix.creditCardBillDetail")) {
          bundle.putString("bankName", cardInfo.getBankName());
          bundle.putString("tailNo", cardInfo.getTailNo());
        }

        // Request code -1, so no result is awaited from the opened entry.
        EntryManager.getInstance().enterEntry(getActivity(), item.getEntry(), bundle, -1);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
      } else {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
      }
    }
  };

  /**
   * Sends the unbind request for bindId under the current process id. It is reached only from
   * doFragmentResult, after the password screen returns OK.
   */
  private void unbindCard(String bindId) {
    WalletLogger.debug(TAG, "start do unbind card");
    showProgressDialog(R.string.norlatix_handle_loading);

    RxUtils.executeCall(
        ServiceCache.getInstance(BankCardApi.class).unbindBankCard(getProcessId(), bindId),
        new ApiCallback<NorlatixResponse>(getContext()) {
      @Override
      protected void handleSuccess(NorlatixResponse response) {
        super.handleSuccess(response);
        WalletLogger.debug(TAG, "unbind success");
        dismissProgressDialog();

        // The caller receives the process id of the unbind process together with RESULT_OK.
        Bundle result = new Bundle();
        result.putString("processId", getProcessId());
        setResult(RESULT_OK, result);
        finish();
      }

      @Override
      protected void handleError(int errorCode, String errorDesc, Throwable error) {
        super.handleError(errorCode, errorDesc, error);

        WalletLogger.debug(TAG, "unbind failed common error, " +
            "errorCode: " + errorCode + ", errorDesc: " + errorDesc);
        dismissProgressDialog();
        showToast(errorDesc);
      }

      @Override
      protected boolean handleError(int errorCode, String errorDesc, Throwable error,
          NorlatixResponse response) {
        dismissProgressDialog();

        WalletLogger.debug(TAG, "unbind failed server error, errorCode: " + errorCode +
            ", errorDesc: " + errorDesc);
        if (errorCode == 2020010) {
          showStopUnbindDialog();
          return true;
        } else if (error instanceof NetworkException) {
          showExpiredDialog();
          return true;
        }
        return super.handleError(errorCode, errorDesc, error, response);
      }
    });
  }

  /**
   * First unbind step: opens an UNBINDCARD process for the session, then asks for the payment
   * password.
   */
  private void startUnbindCard() {
    WalletLogger.debug(TAG, "start unbind card");
    showProgressDialog(R.string.norlatix_handle_loading);
    PlatformApiUtil.startDefaultProcess(
        getSession(), "UNBINDCARD", "", new ApiCallback<ProcessInfo>(
            getContext()) {
          @Override
          protected void handleSuccess(ProcessInfo processInfo) {
            super.handleSuccess(processInfo);
            WalletLogger.debug(TAG, "start process success");
            dismissProgressDialog();

            // Must run before the password screen opens, because unbindCard later sends
            // getProcessId() with its request.
            initProcess(processInfo.mProcessId, processInfo.mProcessType);
            Bundle bundle = new Bundle();
            bundle.putString("processId", processInfo.mProcessId);
            bundle.putString("miref", "unbindCard");
            bundle.putBoolean("isPassSet", true);
            // The password screen runs in a BottomSheetActivity, and its result comes back through
            // doFragmentResult with REQUEST_INPUT_PASSWORD.
            startFragmentForResult(
                InputPasswordFragment.class, bundle, RequestCode.REQUEST_INPUT_PASSWORD, null,
                BottomSheetActivity.class);
          }

          @Override
          protected void handleError(int errorCode, String errorDesc, Throwable error) {
            super.handleError(errorCode, errorDesc, error);
            WalletLogger.debug(TAG,
                "start process failed code : " + errorCode + " ; errDesc : " + errorDesc, error);
            dismissProgressDialog();
            // Records the failure code and description before the toast is shown.
            markError(errorCode, errorDesc);
            showToast(errorDesc);
          }
        });
  }

  private void addDeleteFooter() {
    // Cards of level 2 get no delete footer, so this page offers no way to unbind them.
    if (cardInfo.getCardLevel() == 2) {
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    LinearLayout footView = (LinearLayout) inflater.inflate(
        R.layout.norlatix_card_detail_footer, listView, false);
    footView.findViewById(R.id.delete_fast).setOnClickListener(v -> {
      startUnbindCard();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    listView.addFooterView(footView);
  }

  /**
   * Information dialog shown when the server answers code 2020010; its only button, OK, just
   * dismisses it.
   */
  private void showStopUnbindDialog() {
    SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
    builder.setTitle(getString(R.string.norlatix_stop_unbind_bank_card_title))
        .setMessage(getString(R.string.norlatix_stop_unbind_bank_card_message));
    SimpleDialogFragment dialogFragment = builder.create();
    dialogFragment.setPositiveButton(android.R.string.ok, (dialog, which) -> {
      dialog.dismiss();
      SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    });
    dialogFragment.show(getFragmentManager(), "StopUnbind");
  }

  @Override
  public void doActivityCreated(Bundle savedInstanceState) {
    super.doActivityCreated(savedInstanceState);
    addFlag("jumpbackpoint");

    // Null when handleArguments found no card and has already called doBackPressed; nothing is set
    // up in that case.
    if (cardInfo == null) {
      WalletLogger.debug(TAG, "mCardInfo is null, maybe is finishing");
      return;
    }

    // Card type 2 is titled credit and every other type debit. The tracking below, however, sends
    // an event only for types 2 and 1.
    boolean isCredit = cardInfo.getCardType() == 2;
    String cardTypeString = getString(isCredit ?
        R.string.norlatix_bank_card_type_credit :
        R.string.norlatix_bank_card_type_debit);
    setTitle(getString(R.string.norlatix_bank_cards_detail_title,
        cardTypeString));

    // The header shows the card through the counter BankCard model built by toCounterCardInfo.
    bankCardItem.bindViewsWithoutArrow();
    bankCardItem.bindCard(toCounterCardInfo(cardInfo));

    adapter = new CardDetailAdapter(getActivity());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    loadBankServices(cardInfo);
    addDeleteFooter();

    if (cardInfo.getCardType() == 2) {
      Map<String, String> customParams = new HashMap<>();
      customParams.put("bank_name", cardInfo.getBankName());
      TrackingUtils.recordEvent("creditcard_detail", customParams);
    } else if (cardInfo.getCardType() == 1) {
      Map<String, String> customParams = new HashMap<>();
      customParams.put("bank_name", cardInfo.getBankName());
      TrackingUtils.recordEvent("debitcard_detail", customParams);
    }
  }

  @Override
  public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
    super.doFragmentResult(requestCode, resultCode, data);
    // Only an OK result from the password screen starts the unbind; a cancelled screen leaves the
    // card bound.
    if (requestCode == RequestCode.REQUEST_INPUT_PASSWORD && resultCode == RESULT_OK) {
      unbindCard(cardInfo.getBindId());
    }
  }

  @Override
  public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.norlatix_card_detail, container, false);
    bankCardItem = view.findViewById(R.id.bank_card_item);
    listView = view.findViewById(android.R.id.list);
    progressBar = view.findViewById(R.id.progress);

    return view;
  }

  @Override
  public void doPause() {
    super.doPause();
    // Pairs with recordPageStart in doResume, so every visible period of the page is tracked.
    TrackingUtils.recordPageEnd(getActivity(), "BankCardDetail");
  }

  @Override
  public void doResume() {
    super.doResume();
    TrackingUtils.recordPageStart(getActivity(), "BankCardDetail");
  }

  @Override
  protected void handleArguments(Bundle arguments) {
    super.handleArguments(arguments);
    // When the argument is missing, cardInfo stays null and the page backs out at once.
    cardInfo = (BankCardInfo) arguments.getSerializable("bankCard");

    if (cardInfo == null) {
      WalletLogger.error(TAG, "bankCard is null, do return");
      doBackPressed();
    }
  }

  /**
   * Copies bank name, tail number, card type and logo URL into a BankCard for the header; a null
   * card gives null.
   */
  private BankCard toCounterCardInfo(BankCardInfo info) {
    if (info == null) {
      return null;
    }

    BankCard bankCard = new BankCard();
    bankCard.mBankName = info.getBankName();
    bankCard.mCardTailNum = info.getTailNo();
    bankCard.mCardType = info.getCardType();
    bankCard.mBankIcon = info.getLogoUrl();
    return bankCard;
  }

  /**
   * Shows the spinner, then fetches services by card type, bank name, tail number and extra. On
   * success the list is rebuilt with one titled group per map key. On error only the spinner is
   * hidden and the list stays empty.
   */
  private void loadBankServices(BankCardInfo info) {
    progressBar.setVisibility(View.VISIBLE);

    RxUtils.executeCall(ServiceCache.getInstance(CardApi.class).fetchBankServices(
        info.getCardType(), info.getBankName(), info.getTailNo(), info.getExtra()),
        new ApiCallback<BankServiceResult>(getContext()) {
      @Override
      protected void handleSuccess(BankServiceResult bankServiceResult) {
        super.handleSuccess(bankServiceResult);
        WalletLogger.debug(TAG, "load service success");
        progressBar.setVisibility(View.GONE);
        // Clearing first keeps a repeated load from showing its groups twice.
        adapter.clear();

        List<GroupedList.Group> groups = new ArrayList<>();
        // Groups appear in the iteration order of mBankServicesMap, one group per key, holding
        // that key's service items.
        for (Map.Entry<String, ArrayList<BankServiceItem>> entry :
            bankServiceResult.mBankServicesMap.entrySet()) {
          String title = entry.getKey();
          ArrayList<BankServiceItem> service = entry.getValue();
          GroupedList.Group group = adapter.new Group();
          group.setTitle(title);
          group.setItems(service);
          groups.add(group);
        }

        adapter.setData((List) groups);
      }

      @Override
      protected void handleError(int errorCode, String errorDesc, Throwable error) {
        super.handleError(errorCode, errorDesc, error);
        WalletLogger.debug(TAG, "load card service failed");
        progressBar.setVisibility(View.GONE);
      }
    });
  }
}
