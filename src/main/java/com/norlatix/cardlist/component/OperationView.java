/*
 * Shows the service options for one card. bind switches to a progress bar, then takes the services
 * from a per-view cache or fetches them from CardApi; a failed fetch shows the error view. Results
 * are cached under a key built from the card, and shown only if that card is still the bound one,
 * because a newer bind may have replaced it. The list holds at most three services plus a trailing
 * "more" row. A row click passes its Entry to the consumer given to bind.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.api.CardApi;
import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.cardlist.data.BankServiceItem;
import com.norlatix.cardlist.data.BankServiceResult;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.Session;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryConsumer;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OperationView extends FrameLayout {
    private static final String TAG = "operationView";

    private ListView listView;

    private View errorView;

    private ProgressBar progressBar;

    private ServiceAdapter adapter;

    private BankCardInfo cardInfo;

    /**
     * Holds each card's grouped services under cacheKey. Entries are only added here, never
     * removed, and live as long as this view.
     */
    private Map<String, Map<String, ArrayList<BankServiceItem>>> bankServiceCache = new LinkedHashMap<>();

    private EntryConsumer entryListener;

    public OperationView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The success result is cached before showServices runs. A later bind of the same card is then
     * served without a request, even if the card changed while this call was in flight.
     */
    private void loadBankServices(BankCardInfo cardInfo) {
        RxUtils.executeCall(
            ServiceCache.getInstance(CardApi.class)
                .fetchBankServices(cardInfo.getCardType(), cardInfo.getBankName(), cardInfo.getTailNo(),
                    cardInfo.getExtra()),
            new ApiCallback<BankServiceResult>(getContext()) {
                @Override
                protected void handleSuccess(BankServiceResult result) {
                    super.handleSuccess(result);
                    WalletLogger.debug(TAG, "get bank service info success");

                    String key = cacheKey(cardInfo);
                    bankServiceCache.put(key, result.mBankServicesMap);
                    showServices(cardInfo, result.mBankServicesMap);
                }

                @Override
                protected void handleError(int errorCode, String errorDesc, Throwable e) {
                    super.handleError(errorCode, errorDesc, e);
                    WalletLogger.debug(TAG, "get bank service info failed : " + errorDesc);
                    showError();
                }
            }
        );
    }

    public OperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }


    /**
     * Builds the "more" row's target: a local entry with id norlatix.cardDetail whose extra holds
     * the card as JSON. Any exception is logged and yields null.
     */
    private Entry createMoreEntry(BankCardInfo cardInfo) {
        try {
            JSONObject entryJSON = new JSONObject();
            entryJSON.put("id", "norlatix.cardDetail");
            entryJSON.put("type", Entry.EntryType.LOCAL.toString());
            entryJSON.put("extra", BankCardInfo.toJson(cardInfo));
            return EntryFactory.fromJson(entryJSON);
        } catch (Exception e) {
            Log.d(TAG, "create more entry failed", e);
            return null;
        }
    }

    public OperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_card_list_options, this, true);
        listView = view.findViewById(android.R.id.list);
        errorView = view.findViewById(R.id.error_view);
        progressBar = view.findViewById(R.id.detail_progress);
        adapter = new ServiceAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A null card is rejected up front. The list is hidden and the progress bar shown before the
     * lookup, so a cache hit swaps them back at once.
     */
    public void bind(Session session, BankCardInfo cardInfo, EntryConsumer listener) {
        if (cardInfo == null) {
            throw new IllegalArgumentException("cardInfo is null");
        }
        entryListener = listener;
        listView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        this.cardInfo = cardInfo;
        String key = cacheKey(cardInfo);
        Map<String, ArrayList<BankServiceItem>> serviceInfo = bankServiceCache.get(key);
        if (serviceInfo != null) {
            showServices(cardInfo, serviceInfo);
        } else {
            loadBankServices(cardInfo);
        }
    }

    /**
     * Concatenates bank name, type and tail number with no separator.
     */
    private String cacheKey(BankCardInfo cardInfo) {
        return cardInfo.getBankName() + cardInfo.getType() + cardInfo.getTailNo();
    }

    private void showServices(BankCardInfo cardInfo, Map<String, ArrayList<BankServiceItem>> serviceMap) {
        //检测是否已经更换卡片
        if (cardInfo != this.cardInfo) {
            return;
        }

        listView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);

        //只显示前3个
        ArrayList<BankServiceItem> showList = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, ArrayList<BankServiceItem>> entry : serviceMap.entrySet()) {
            ArrayList<BankServiceItem> value = entry.getValue();
            // count is shared across groups and tested after i, so the total stops at three.
            // Example: groups of 2 and 4 items yield both items of the first group and the first
            // of the second. Once count reaches 3 the test fails for every later group.
            for (int i = 0; i < value.size() && count++ < 3; i++) {
                showList.add(value.get(i));
            }
        }

        //添加 更多
        BankServiceItem moreItem = new BankServiceItem();
        moreItem.setServiceName(getContext().getString(R.string.norlatix_card_detail_more_operation));
        moreItem.setEntry(createMoreEntry(cardInfo));
        moreItem.setEntryPresent(true);
        showList.add(moreItem);

        listView.setAdapter(adapter);
        adapter.setItems(showList);
    }

    private void showError(){
        errorView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }


    /**
     * Adapter for the option rows: createView inflates a row and caches its child views once, and
     * bindView fills a recycled row from its item.
     */
    private static class ServiceAdapter extends DataAdapter<BankServiceItem > {

        private LayoutInflater inflater;

        ServiceAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(Context context, int pos, BankServiceItem data, ViewGroup parent) {
            SimpleCardServiceListItem view = (SimpleCardServiceListItem) inflater.inflate(
                R.layout.norlatix_simple_card_service_list_item,
                parent,
                false
            );
            view.initViews();
            return view;
        }

        @Override
        public void bindView(View view, int pos, BankServiceItem data) {
            SimpleCardServiceListItem serviceListItem = (SimpleCardServiceListItem) view;
            serviceListItem.bind(data);
        }
    }

    /**
     * Clicks with an id of -1 or lower are only tracked for analytics; no entry is dispatched.
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        if (id <= -1) {
            WalletLogger.debug(TAG, "id : " + id);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }

        BankServiceItem item = (BankServiceItem)adapter.getItem(position);

        // 信用卡账单详情需要带上银行卡名称以及卡号后四位
        if (TextUtils.equals(item.getEntry().mId, "norlatix.creditCardBillDetail")) {
            item.getEntry().mExtraData.put("bankName", cardInfo.getBankName());
            item.getEntry().mExtraData.put("tailNo", cardInfo.getTailNo());
        }

        WalletLogger.debug(TAG, "entry id : " + item.getEntry().mId);
        // Without a consumer from bind the click is only logged, and the analytics tracking below
        // still runs.
        if (entryListener != null) {
            entryListener.accept(item.getEntry());
        } else {
            WalletLogger.debug(TAG, "mEntryListener is null");
        }

        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    };
}
