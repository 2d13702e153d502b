/*
 * Shows the service options for one selected bank card and routes taps on them to entries opened
 * from the bound fragment. loadServices marks the card as current, shows the progress bar, and
 * then either reuses a cached entry map or asks a provider extension to bind the card. The
 * provider answers through providerCallback, which either caches the map and calls showServices,
 * or calls showError. Both of those drop results for a card that is no longer the current one,
 * compared by reference. bindFragment must run before loading, since it creates the adapter and
 * sets the click listeners on views found in onFinishInflate.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norlatix.bankcard.R;
import com.norlatix.bankcard.adapter.SimpleBankServiceAdapter;
import com.norlatix.bankcard.ui.RecyclerBankCardListFragment;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.internal.extension.ExtensionManager;
import com.norlatix.counter.model.BankCard;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.wallet.extension.IBankCardServiceProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import extension.registry.model.ServiceDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankCardOptionsView extends FrameLayout {
    private static final String TAG = "BankCardOptionsView";

    /**
     * Name looked up in ExtensionManager to find the class that provides bank card services.
     */
    private static final String EXTENSION_SERVICE_PROVIDER = "entry.bankServiceProvider";

    private LinearLayout nfcLayout;
    private LinearLayout fastLayout;
    private ListView optionsView;
    private View errorView;
    private ProgressBar progressBar;

    private SimpleBankServiceAdapter adapter;
    private RecyclerBankCardListFragment fragment;

    /**
     * nfcEntryEnabled comes from the caller, while nfcAvailable is computed once in bindFragment
     * from the client version check. Both must be true, along with the card's own flags, for the
     * NFC open row to show.
     */
    private boolean nfcEntryEnabled;
    private boolean nfcAvailable;

    /**
     * Provider results keyed by buildCacheKey and kept for the life of this view, so reopening a
     * card that was already loaded skips the provider call.
     */
    private Map<String, Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>>> providerCache
            = new LinkedHashMap<>();
    /**
     * The card whose options are shown now; set by loadServices and used to discard late results
     * for other cards.
     */
    private BankCard bankCard;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows with an id above -1 open an entry; others are just logged. The bill detail
            // entry also gets the current card's bank name and tail number in its bundle.
            if (id > -1) {
                IBankCardServiceProvider.AccountEntry bankCardEntry =
                        (IBankCardServiceProvider.AccountEntry) adapter.getItem(position);
                WalletLogger.debug(TAG, "entry id : " + bankCardEntry.entryData.mId);
                Bundle bundle = new Bundle();
                if (TextUtils.equals(bankCardEntry.entryData.mId, "norlatix.creditCardBillDetail")) {
                    bundle.putString("bankName", bankCard.mBankName);
                    bundle.putString("tailNo", bankCard.mCardTailNum);
                }
                EntryManager.getInstance().enterEntry(fragment, bankCardEntry.entryData,
                        bundle, 2);

                if (TextUtils.equals(bankCardEntry.entryData.mId, "norlatix.bankCardDetail")) {
                    fragment.closeDetailIfOpen();
                }
            } else {
                WalletLogger.debug(TAG, "id : " + id);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private IBankCardServiceProvider.Callback providerCallback = new IBankCardServiceProvider.Callback() {
        @Override
        public void onResult(BankCard bankCard) {
            // An answer with no entry map is treated as a failure for that card.
            showError(bankCard);
        }

        @Override
        public void onResultWithCards(BankCard bankCard, Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>> bankCardEntryMap) {
            // The map is cached even if the user has moved on to another card; showServices then
            // ignores it, but a later load of that card reuses it.
            String key = buildCacheKey(bankCard);
            providerCache.put(key, bankCardEntryMap);
            showServices(bankCard, bankCardEntryMap);
        }
    };

    public BankCardOptionsView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        optionsView = findViewById(android.R.id.list);
        nfcLayout = findViewById(R.id.open_nfc_card);
        fastLayout = findViewById(R.id.open_fast_card);
        errorView = findViewById(R.id.error_view);
        progressBar = findViewById(R.id.detail_progress);
    }

    private void showError(BankCard bankCard) {
        if (this.bankCard == bankCard) {
            errorView.setVisibility(VISIBLE);
            optionsView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Builds the local "more operation" entry, with the whole card serialized to JSON as its
     * extra. If building fails, the error is logged and null is returned, so the row's entryData
     * is null.
     */
    private Entry createMoreEntry(BankCard bankCard) {
        try {
            JSONObject json = new JSONObject();
            // local service
            json.put("id", "norlatix.bankCardDetail");
            json.put("type", Entry.EntryType.LOCAL.toString());
            // send bank card info as json extra
            json.put("extra", BankCard.toJson(bankCard));
            return EntryFactory.fromJson(json);
        } catch (Exception e) {
            Log.d(TAG, "create more entry failed", e);
        }
        return null;
    }

    public void bindFragment(RecyclerBankCardListFragment fragment, boolean nfcEntryEnabled) {
        this.fragment = fragment;
        this.nfcEntryEnabled = nfcEntryEnabled;
        this.nfcAvailable = TsmUtils.isSupportedClientVersionAtLeast18(fragment.getActivity());
        // Both shortcut rows close the fragment's open detail before entering their entry. They
        // pass request codes 3 (NFC card) and 1 (fast card), while the item list uses 2.
        nfcLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BankCardOptionsView.this.fragment.closeDetailIfOpen();
                EntryManager.getInstance().enterEntry(
                        "norlatix.bindNfcCard", fragment, null, 3);
                TrackingUtils.recordEvent("DetailViewOpenNfcLayout");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        fastLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BankCardOptionsView.this.fragment.closeDetailIfOpen();
                Bundle bundle = new Bundle();
                bundle.putString("miref", "bankCardDetailInfo");
                EntryManager.getInstance().enterEntry(
                        "norlatix.bindCard",
                        fragment, bundle, 1);
                TrackingUtils.recordEvent("DetailViewOpenFastLayout");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        adapter = new SimpleBankServiceAdapter(fragment.getActivity());
        optionsView.setAdapter(adapter);
        optionsView.setOnItemClickListener(itemClickListener);
    }

    public BankCardOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the flag; the NFC row's visibility changes on the next showServices call.
     */
    public void setNfcEntryEnabled(boolean nfcEntryEnabled) {
        this.nfcEntryEnabled = nfcEntryEnabled;
    }

    public void loadServices(Session session, BankCard bankCard) {
        if (bankCard == null) {
            throw new IllegalArgumentException("bankCard is null");
        }
        // The list is hidden and the progress bar shown until showServices or showError replaces
        // them.
        optionsView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        this.bankCard = bankCard;

        String key = buildCacheKey(bankCard);
        Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>> cache = providerCache.get(key);
        if (cache != null) {
            showServices(bankCard, cache);
        } else {
            ServiceDescriptor serviceDescriptor = ExtensionManager.getInstance().getExtension(EXTENSION_SERVICE_PROVIDER);
            // No registered provider, or an exception while instantiating or calling it, shows the
            // error view just as a provider failure would.
            if (serviceDescriptor == null) {
                providerCallback.onResult(bankCard);
            } else {
                try {
                    IBankCardServiceProvider provider = ExtensionManager.getInstance()
                            .instantiate(serviceDescriptor.getClassName(), IBankCardServiceProvider.class);
                    if (provider != null) {
                        provider.bindBankCard(session, this.bankCard, providerCallback);
                    }
                } catch (Exception e) {
                    providerCallback.onResult(bankCard);
                }
            }
        }
    }

    /**
     * Bank name, card type and tail number are joined with no separator, so cards that match on
     * all three share one cache entry.
     */
    private String buildCacheKey(BankCard bankCard) {
        return bankCard.mBankName + bankCard.mCardType + bankCard.mCardTailNum;
    }

    private void showServices(BankCard bankCard, Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>> bankCardEntryMap) {
        if (bankCard != this.bankCard) {
            return;
        }
        // The fast card row shows only for cards that are not yet fast cards. The NFC row needs
        // NFC to be available, the entry to be enabled, and the card to support NFC pay without
        // already being an NFC card.
        fastLayout.setVisibility(this.bankCard.mIsFastCard ? GONE : VISIBLE);
        optionsView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        boolean showNfcOpen = nfcAvailable && nfcEntryEnabled
                && this.bankCard.mSupportNfcPay && !this.bankCard.mIsNfcCard;
        nfcLayout.setVisibility(showNfcOpen ? VISIBLE : GONE);

        // Takes at most 3 provider entries across all groups, in map order. For groups A=[a1,a2]
        // and B=[b1,b2]: a1 and a2 raise i to 2, b1 passes and raises it to 3, then b2 fails the
        // check and breaks, giving a1, a2, b1. Each later group also breaks on its first entry,
        // because i keeps growing.
        ArrayList<IBankCardServiceProvider.AccountEntry> cardEntryList = new ArrayList<>();
        int max = 3;
        int i = 0;
        for (Map.Entry<String, ArrayList<IBankCardServiceProvider.AccountEntry>> entry : bankCardEntryMap.entrySet()) {
            ArrayList<IBankCardServiceProvider.AccountEntry> value = entry.getValue();
            for (int j = 0; j < value.size(); j++) {
                if (i++ >= max) {
                    break;
                }

                IBankCardServiceProvider.AccountEntry bankCardEntry = value.get(j);
                cardEntryList.add(bankCardEntry);
            }
        }

        // add entry always at end
        IBankCardServiceProvider.AccountEntry bankCardEntry = new IBankCardServiceProvider.AccountEntry();
        // The appended "more" row is always enabled, so its arrow shows. It brings the list to at
        // most four rows, and an empty map still yields this one row.
        bankCardEntry.title = getContext().getString(R.string.norlatix_bank_card_more_operation);
        bankCardEntry.entryData = createMoreEntry(bankCard);
        bankCardEntry.enabled = true;
        cardEntryList.add(bankCardEntry);

        adapter.setItems(cardEntryList);
    }
}
