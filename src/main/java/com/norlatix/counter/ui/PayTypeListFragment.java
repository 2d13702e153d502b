/*
 * Shows the pay types passed in the arguments as a list and returns the user's choice to the
 * caller as a RESULT_OK bundle under "payType". The inner adapter turns the raw list into display
 * rows: it folds term items into one group row and hides discount cards past the third behind a
 * "more" row. It reports clicks through PayTypeCallback, which either finishes at once with the
 * picked item or starts the bind-card entry under request 103. doActivityResult finishes the bind
 * path, sending back the pay type that was remembered when the bind started.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.TermGroup;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.Discount;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.viewholder.AddNewCardViewHolder;
import com.norlatix.counter.viewholder.BaseViewHolder;
import com.norlatix.counter.viewholder.CheckableViewHolder;
import com.norlatix.counter.viewholder.MoreDiscountBankCardViewHolder;
import com.norlatix.counter.viewholder.TermGroupViewHolder;
import com.norlatix.counter.viewholder.UnavailableViewHolder;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import braneto.view.TitleBar;

public class PayTypeListFragment extends BaseFragment implements AutoSaveMarkers {
    private static final String LOG_TAG = "counter_payTypeList";

    private String processId;
    private ArrayList<PayType> payTypes;
    private ArrayList<Coupon> couponList;

    private String payTypeId;
    private String faqUrl;

    private TitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * Holds the add-new-card item while the bind flow runs, because doActivityResult reads it only
     * once request 103 comes back.
     */
    @AutoSaveMarkers.AutoSave
    private PayType selectedPayType;

    private final PayTypeCallback payTypeCallback = new PayTypeCallback() {
        @Override
        public void onSelected(PayType payType, int pos) {
            WalletLogger.debug(LOG_TAG, "onSelected pos: " + pos);
            Bundle result = new Bundle();
            result.putSerializable("payType", payType);
            // The chosen pay type goes back to the caller under "payType".
            setResult(Activity.RESULT_OK, result);
            finish();
        }

        // Remembers the bind item, then starts the bind entry with the process id, the coupon id
        // from getCouponId and any bind-card discounts. The discount key is left out entirely when
        // the list is null.
        @Override
        public void onBindCard(PayType payType) {
            WalletLogger.debug(LOG_TAG, "on bind card");
            selectedPayType = payType;
            Bundle bundle = new Bundle();
            bundle.putString("processId", processId);
            bundle.putString("couponId", getCouponId(payType));
            ArrayList<Discount> bindCardDiscount = payType.mBindCardDisCountList;
            if (bindCardDiscount != null) {
                bundle.putSerializable("bindCardDiscountList", bindCardDiscount);
            }
            EntryManager.getInstance().enterEntry("norlatix.bindCard", PayTypeListFragment.this, bundle, 103);
        }
    };

    /**
     * Title choice: a withdraw process always gets the withdraw title; otherwise a selected term
     * or term group gets the term title, and anything else, including null, gets the plain list
     * title.
     */
    private int getTitleRes(PayType selectedItem) {
        String processType = getSession().getData().getString(processId, "processType");
        if (ProcessInfo.isWithdrawProcess(processType)) {
            return R.string.norlatix_counter_pay_type_list_withdraw_title;
        } else {
            return selectedItem != null && (selectedItem.isMijinTerm() || selectedItem.isTermGroup())
                    ? R.string.norlatix_counter_term_type_list_title
                    : R.string.norlatix_counter_pay_type_list_title;
        }
    }

    /**
     * The callback is set on the adapter before setData, so every click the adapter reports has a
     * receiver. The second argument to setData is the caller's payTypeId, which the adapter uses
     * to find the initial selection.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        PayTypeAdapter payTypeAdapter = new PayTypeAdapter(getActivity());
        recyclerView.setAdapter(payTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        payTypeAdapter.setCallback(payTypeCallback);

        // selectedIndex can be -1. getItem then returns null, and getTitleRes treats that as a
        // non-term selection.
        int selectedIndex = payTypeAdapter.setData(payTypes, payTypeId);
        recyclerView.scrollToPosition(selectedIndex);

        titleBar.setTitle(getTitleRes(payTypeAdapter.getItem(selectedIndex)));
        titleBar.setOnLeftClickListener(view -> {
            doBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // faqUrl defaults to "" in handleArguments, so a missing argument hides the help button
        // just as an empty one does.
        if (TextUtils.isEmpty(faqUrl)) {
            titleBar.setRightButtonVisible(false);
        } else {
            WalletLogger.debug(LOG_TAG, "show faq");
            titleBar.setRightButtonVisible(true);
            titleBar.setRightImageResource(R.drawable.miui_pub_action_bar_help);
            titleBar.setRightImageContentDescription(getResources().getString(R.string.norlatix_setting_faq));
            titleBar.setOnRightClickListener(view -> {
                WalletLogger.debug(LOG_TAG, "faq click");
                EntryManager.getInstance().enterEntry("faq.payTypeList", this, faqUrl, null, -1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        // Only a successful bind, meaning request 103 with RESULT_OK, closes this
        // list. The bind flow's extras are passed on along with the chosen pay type.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            Bundle result = new Bundle();
            if (data != null) {
                result.putAll(data.getExtras());
            }
            // selectedPayType is put after putAll, so it replaces any "payType" entry that the
            // bind flow's extras carried.
            result.putSerializable("payType", selectedPayType);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_counter_pay_type_list, viewGroup, false);
        titleBar = view.findViewById(R.id.title_bar);
        recyclerView = view.findViewById(R.id.pay_type_list);
        return view;
    }

    /**
     * Page timing for "payTypeList" ends here and restarts in doResume, so each visible stretch is
     * recorded as its own span.
     */
    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "payTypeList");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "payTypeList");
    }

    /**
     * Reads the list inputs; payTypes and couponList are unchecked casts and may be null, which
     * buildDisplayList and getCouponId both accept.
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        processId = bundle.getString("processId");
        payTypes = (ArrayList<PayType>) bundle.getSerializable("payTypes");
        couponList = (ArrayList<Coupon>) bundle.getSerializable("couponList");
        payTypeId = bundle.getString("payTypeId");
        faqUrl = bundle.getString("faqUrl", "");
    }

    /**
     * Returns a coupon id only for bind-card items. A non-negative forced index wins; otherwise
     * getFirstSupportCoupon supplies it. Any index outside couponList gives null: for example, a
     * forced index of -1, a first supported index of 2 and two coupons leave couponId null.
     */
    private String getCouponId(PayType payType) {
        String couponId = null;
        if (payType != null && payType.isBindCard()) {
            int couponIndex = payType.mForceCouponIndex;
            if (couponIndex < 0) {
                couponIndex = payType.getFirstSupportCoupon();
            }

            Coupon coupon = null;
            if (couponList != null && !couponList.isEmpty() && couponIndex >= 0 && couponIndex < couponList.size()) {
                coupon = couponList.get(couponIndex);
            }
            if (coupon != null) {
                couponId = coupon.getCouponId();
            }
        }
        return couponId;
    }

    /**
     * Keeps both the built display list and the discount cards it saw, so the "more" row can be
     * expanded later without the original data.
     */
    private static class PayTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private static final int TYPE_CHECKABLE = 1;
        private static final int TYPE_ADD_NEW_CARD = 2;
        private static final int TYPE_UNAVAILABLE = 3;
        private static final int TYPE_TERM_GROUP = 4;
        private static final int TYPE_MORE_DISCOUNT = 5;
        /**
         * A marker mPayType for the synthetic "more" row. getItemViewType and expandDiscountCards
         * recognise that row by this value alone.
         */
        private static final String MORE_DISCOUNT_BANK_CARD = "LOOK_MORE_DISCOUNT_BANK_CARD";

        private final LayoutInflater inflater;

        private PayTypeCallback callback;

        private List<PayType> items; // 基于原始数据构造的展示数据
        /**
         * Index of the checked row in items, or -1 when nothing is selected.
         */
        private int selectedPosition = -1;

        /**
         * Despite the name, this holds the pay type id given to setData, and it is passed on to
         * each TermGroupViewHolder.
         */
        private String processId;

        /**
         * Every input item with mPayTypeFlag "1", in input order, including those hidden behind
         * the "more" row; it is refilled on each non-empty build.
         */
        private final List<PayType> discountBankCards = new ArrayList<>();

        private PayTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null or empty input is returned as is, without clearing discountBankCards. Otherwise all
         * term items merge into a single TermGroup, placed where the first term appears, and
         * incoming term groups are dropped.
         */
        private List<PayType> buildDisplayList(List<PayType> data) {
            if (data == null || data.isEmpty()) {
                return data;
            }

            List<PayType> list = new ArrayList<>();
            TermGroup group = null;

            discountBankCards.clear();
            for (PayType item : data) {
                if (item.isMijinTerm()) {
                    if (group == null) {
                        group = new TermGroup();
                        list.add(group);
                    }
                    group.mTerms.add(item);

                    // The group takes the logo, tip and hint from the first term that has a
                    // non-empty value for each.
                    if (TextUtils.isEmpty(group.mLogoUrl)) {
                        group.mLogoUrl = item.mLogoUrl;
                    }
                    if (TextUtils.isEmpty(group.mPayTip)) {
                        group.mPayTip = item.mPayTip;
                    }
                    if (TextUtils.isEmpty(group.mContentHint)) {
                        group.mContentHint = item.mContentHint;
                    }
                    //任意一个term可用，此group即可用
                    if (!group.mAvailable) {
                        group.mAvailable = item.mAvailable;
                    }
                } else if (item.isTermGroup()) {
                    continue;
                } else {
                    // Discount cards one to three go through the normal isSupported check. The
                    // fourth is replaced by the "more" row, and the fifth and later are skipped.
                    // With six discount cards, the list shows D1, D2, D3 and then "more".
                    if (TextUtils.equals(item.mPayTypeFlag, "1")) {
                        discountBankCards.add(item);
                        if (discountBankCards.size() == 4) {
                            PayType payType = new PayType();
                            payType.mPayType = MORE_DISCOUNT_BANK_CARD;
                            payType.mAvailable = true;
                            list.add(payType);
                            WalletLogger.debug(LOG_TAG,"DiscountBindCard list size is four,show more");
                            continue;
                        } else if (discountBankCards.size() > 4) {
                            continue;
                        }
                    }
                    // Plain items and the first three discount cards are shown only if supported,
                    // but hidden discount cards are stored without that check.
                    if (item.isSupported()) {
                        list.add(item);
                    }
                }
            }
            return list;
        }

        /**
         * All view types inflate the same item layout; only the holder class differs. Unknown
         * types, including -1, fall back to a checkable holder.
         */
        @Override
        @NonNull
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = inflater.inflate(R.layout.norlatix_counter_pay_type_list_item, viewGroup, false);
            BaseViewHolder holder;
            switch (type) {
                case TYPE_ADD_NEW_CARD:
                    holder = new AddNewCardViewHolder(view);
                    break;
                case TYPE_UNAVAILABLE:
                    holder = new UnavailableViewHolder(view);
                    break;
                case TYPE_TERM_GROUP:
                    holder = new TermGroupViewHolder(view, processId);
                    break;
                case TYPE_MORE_DISCOUNT:
                    holder = new MoreDiscountBankCardViewHolder(view);
                    break;
                case TYPE_CHECKABLE:
                default:
                    holder = new CheckableViewHolder(view);
            }
            return holder;
        }

        public void setCallback(PayTypeCallback callback) {
            this.callback = callback;
        }

        /**
         * Out-of-range positions and a null list give null rather than throwing; getItemViewType
         * and onBindViewHolder rely on that.
         */
        private PayType getItem(int position) {
            return items == null || position < 0 || position >= items.size() ? null : items.get(position);
        }

        private int setData(List<PayType> list, String processId) {
            items = buildDisplayList(list);
            this.processId = processId;
            this.selectedPosition = findPosition(processId);
            notifyDataSetChanged();
            return selectedPosition;
        }

        /**
         * Picks the group whose terms include the id, or a checkable row whose mPayTypeId equals
         * it. If neither exists, it returns the first available row, which can be the "more" row
         * or an add-new-card row, or NO_POSITION when no row is available.
         */
        private int findPosition(String id) {
            if (getItemCount() <= 0) {
                return RecyclerView.NO_POSITION;
            }

            int firstAvailable = RecyclerView.NO_POSITION;
            for (int i = 0; i < getItemCount(); i++) {
                PayType item = items.get(i);
                if (item.isTermGroup()) {
                    TermGroup group = (TermGroup) item;
                    for (PayType term : group.mTerms) {
                        if (TextUtils.equals(term.mPayTypeId, id)) {
                            return i;
                        }
                    }
                    //拿到第一个可用的group
                    if (item.mAvailable && firstAvailable < 0) {
                        firstAvailable = i;
                    }
                } else {
                    // A matching id on an add-new-card or unavailable row is not a selection; such
                    // a row can only become the fallback.
                    int type = getItemViewType(i);
                    if (TextUtils.equals(item.mPayTypeId, id) && type == TYPE_CHECKABLE) {
                        return i;
                    } else if (item.mAvailable && firstAvailable < 0) {
                        firstAvailable = i;
                    }
                }
            }
            return firstAvailable;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Availability is tested first, so an unavailable term group or bind-card row renders as
         * unavailable and gets no click action.
         */
        @Override
        public int getItemViewType(int position) {
            PayType item = getItem(position);
            if (item == null) {
                return -1;
            }
            if (!item.mAvailable) {
                return TYPE_UNAVAILABLE;
            }
            if (item.isTermGroup()) {
                return TYPE_TERM_GROUP;
            }
            if (item.isBindCard()) {
                return TYPE_ADD_NEW_CARD;
            }
            if (TextUtils.equals(item.mPayType, MORE_DISCOUNT_BANK_CARD)) {
                return TYPE_MORE_DISCOUNT;
            }
            return TYPE_CHECKABLE;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            final PayType item = getItem(position);
            if (item == null) {
                return;
            }

            final int viewType = getItemViewType(position);
            // Only checkable rows are unchecked explicitly; the selected row is checked whatever
            // its type.
            if (position == selectedPosition) {
                holder.setRadioChecked(true);
            } else if (viewType == TYPE_CHECKABLE) {
                holder.setRadioChecked(false);
            }

            // A group's term list is open only while the group is the selected row. Picking a term
            // reports the term together with the group's row position.
            if (viewType == TYPE_TERM_GROUP) {
                TermGroupViewHolder termGroupViewHolder = (TermGroupViewHolder) holder;
                termGroupViewHolder.setTermsVisible(selectedPosition == position);
                termGroupViewHolder.setOnTermSelectedListener(term -> {
                    callback.onSelected(term, position);
                });
            }

            // viewType, item and position are captured at bind time, so a click acts on the row as
            // it was last bound.
            holder.itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View view) {
                    if (viewType == TYPE_CHECKABLE) {
                        selectItem((CheckableViewHolder) holder, position);
                        if (callback != null) {
                            callback.onSelected(item, position);
                        }
                    } else if (viewType == TYPE_ADD_NEW_CARD) {
                        onBindCard(item);
                    } else if (viewType == TYPE_TERM_GROUP) {
                        selectItem((CheckableViewHolder) holder, position);
                        ((TermGroupViewHolder) holder).setTermsVisible(true);
                    } else if (viewType == TYPE_MORE_DISCOUNT) {
                        expandDiscountCards();
                    }
                }
            });
            holder.bind(item, position);
        }

        /**
         * Returns when three or fewer discount cards exist. Otherwise it drops the "more" row and
         * inserts the fourth card onward right after the third card. For example, with D1 to D6
         * the list becomes D1, D2, D3, D4, D5, D6.
         */
        private void expandDiscountCards() {
            int listSize = discountBankCards.size();
            WalletLogger.debug(LOG_TAG,"list size :" + listSize);
            if (listSize <= 3) {
                return;
            }
            for (Iterator<PayType> it = items.iterator(); it.hasNext(); ) {
                PayType payType = it.next();
                if (payType != null && TextUtils.equals(payType.mPayType, MORE_DISCOUNT_BANK_CARD)) {
                    it.remove();
                }
            }
            // The third card is found by reference, so only the same object that buildDisplayList
            // added counts as the anchor.
            PayType payTypeInList = discountBankCards.get(2);
            int insertIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (payTypeInList == items.get(i)) {
                    insertIndex = i;
                    break;
                }
            }
            if (insertIndex < 0) {
                return;
            }
            for (int i = 3; i < listSize; i++) {
                items.add(insertIndex + 1, discountBankCards.get(i));
                insertIndex++;
            }
            notifyDataSetChanged();
        }

        /**
         * A partial rebind only changes the radio and reads only the first payload: a value equal
         * to TYPE_CHECKABLE checks it, one equal to TYPE_ADD_NEW_CARD clears it, and any other
         * value does nothing.
         */
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int payload = (int) payloads.get(0);
                if (payload == TYPE_CHECKABLE) {
                    holder.setRadioChecked(true);
                } else if (payload == TYPE_ADD_NEW_CARD) {
                    holder.setRadioChecked(false);
                }
            }
        }

        /**
         * A repeated tap on the selected row does nothing. Otherwise the requested full rebind
         * runs on a later layout pass, after selectedPosition is updated, so the old row is
         * unchecked there while this holder is checked at once.
         */
        private void selectItem(final CheckableViewHolder holder, int position) {
            if (selectedPosition == position) {
                return;
            }

            notifyDataSetChanged();

            selectedPosition = position;
            holder.setRadioChecked(true);
        }

        private void onBindCard(PayType payType) {
            if (callback != null) {
                callback.onBindCard(payType);
            }
        }
    }

    /**
     * The fragment implements this to react to the two outcomes a row can report: a chosen pay
     * type, or a request to bind a new card.
     */
    private interface PayTypeCallback {
        void onSelected(PayType payType, int position);

        void onBindCard(PayType payType);
    }
}
