/*
 * Drives the pay-method list: main types come first and, when extra types exist, a single "more"
 * row stands for them until tapped, after which the extras replace it. The data of each row picks
 * one of five view types, each with its own layout. Selection is a single index. A click first
 * tells the OnSelectListener about the new and the old choice, then a posted task moves the check
 * mark with select and deselect payloads, so only two rows rebind. Nested choices reported by row
 * views are kept per row, and the wallet row gets extra click listeners and partial updates.
 */
package com.norlatix.ucashier.viewholder;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.PayTypeItemCardTermView;
import com.norlatix.ucashier.component.PayTypeItemCommon;
import com.norlatix.ucashier.component.PayTypeItemMoreButton;
import com.norlatix.ucashier.component.PayTypeItemNoCardTermView;
import com.norlatix.ucashier.component.PayTypeItemWallet;
import com.norlatix.ucashier.data.CardListInfo;
import com.norlatix.ucashier.data.IntPair;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.listener.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTypeListAdapter extends RecyclerView.Adapter<BaseViewHolder<PayType>> {
    private static final String TAG = "UCashier_PTListAdapter";

    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder to pick a
     * layout.
     */
    private static final int TYPE_COMMON = 0;
    private static final int TYPE_WALLET = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_CARD_TERM = 3;
    private static final int TYPE_NO_CARD_TERM = 4;

    /**
     * Partial-bind payloads that only flip a row's check mark, avoiding a full rebind.
     */
    private static final int PAYLOAD_SELECT = 1;
    private static final int PAYLOAD_DESELECT = 2;

    /**
     * Payloads that onBindViewHolder hands to the row's applyUpdate instead of rebinding;
     * setWalletChoice sends the flags payload.
     */
    public static final int PAYLOAD_UPDATE_STATE = 3;
    public static final int PAYLOAD_UPDATE_FLAGS = 4;
    public static final int PAYLOAD_UPDATE_EXTRA = 5;

    /**
     * Rows as shown: mainTypes, then either the "more" row or, once it has been tapped,
     * extraTypes.
     */
    private final List<PayType> displayedTypes = new ArrayList<>();
    /**
     * Source lists filled by setPayTypes; displayedTypes is rebuilt from them.
     */
    private final List<PayType> mainTypes = new ArrayList<>();
    private final List<PayType> extraTypes = new ArrayList<>();
    private final LayoutInflater inflater;
    private final OnSelectListener selectionListener;

    /**
     * Index of the checked row, or -1 for none; setPayTypes recomputes it from the data.
     */
    private int selectedPosition = -1;
    /**
     * Set on each click to the selection that was current before it; resetSelection clears it.
     */
    private int previousPosition = -1;

    /**
     * Nested (outer, inner) choice per row, keyed by the row index captured at bind time.
     */
    private final Map<Integer, IntPair> couponSelections = new HashMap<>();

    /**
     * Wallet-row listeners kept here and attached to that row on each full bind.
     */
    private View.OnClickListener allSubClickListener;
    private View.OnClickListener chooseCouponClickListener;

    private ResultListener faqListener;
    public PayTypeListAdapter(Context context, OnSelectListener listener) {
        inflater = LayoutInflater.from(context);
        selectionListener = listener;
    }

    /**
     * Returns an empty PayType for an out-of-range index, so callers can call methods on the
     * result directly.
     */
    private PayType getPayTypeAt(int position) {
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            return new PayType();
        }

        return displayedTypes.get(position);
    }

    /**
     * The "more" row is a fresh PayType with visible set to true, and getItemViewType treats that
     * flag as its marker. For example, 3 main types and 2 extra types give 4 rows.
     */
    private void rebuildList() {

        displayedTypes.clear();
        displayedTypes.addAll(mainTypes);
        if (!extraTypes.isEmpty()) {
            PayType more = new PayType();
            more.visible = true;
            displayedTypes.add(more);
        }

        markEdges();
    }

    /**
     * Tags the first row with 1 and the last row with 2, leaving the rows in between untouched.
     * With a single row only tag 1 is set, because the index-0 branch is checked first.
     */
    private void markEdges() {
        for (int i = 0; i < displayedTypes.size(); i++) {
            PayType payType = displayedTypes.get(i);
            if (i == 0) {
                payType.setPosition(1);
            } else if (i == displayedTypes.size() - 1) {
                payType.setPosition(2);
            }
        }
    }


    /**
     * Called from onItemClicked, which has already reported the removal of the "more" row. It
     * depends on that row being the last displayed row.
     */
    private void showExtraItems() {

        // remove the trailing "more" item
        displayedTypes.remove(displayedTypes.size() - 1);

        displayedTypes.addAll(extraTypes);

        // Tags are set again because the last extra is now the last row and needs the end tag.
        markEdges();

        // Example: 3 main rows plus "more" become 3 + 2 extras = 5 rows, so the inserted range
        // starts at index 3, where the extras begin. The caller also reports the removal
        // separately.
        notifyItemRangeInserted(displayedTypes.size() - extraTypes.size(), extraTypes.size());
    }

    public void setAllSubClickListener(View.OnClickListener allSubClickListener) {
        this.allSubClickListener = allSubClickListener;
    }

    public void setChooseCouponClickListener(View.OnClickListener chooseCouponClickListener) {
        this.chooseCouponClickListener = chooseCouponClickListener;
    }

    /**
     * Clears both indexes and sends the deselect payload to every row, so only the check marks
     * rebind.
     */
    public void resetSelection() {
        selectedPosition = -1;
        previousPosition = -1;

        notifyItemRangeChanged(0, displayedTypes.size(), PAYLOAD_DESELECT);
    }

    @Override
    public int getItemCount() {
        if (displayedTypes.isEmpty()) {
            return 0;
        }

        return displayedTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins: "more" row, wallet, card-term check,
        // the two no-card-term checks, and otherwise common.
        PayType payType = getPayTypeAt(position);
        if (payType == null) {
            return -1;
        }
        if (payType.visible) {
            return TYPE_MORE;
        }
        if (payType.isNorlatix()) {
            return TYPE_WALLET;
        }

        if (payType.isNorlatixCreditCardFq()) {
            return TYPE_CARD_TERM;
        }

        if (payType.isAlipayFq() || payType.isXiaomiFq()) {
            return TYPE_NO_CARD_TERM;
        }


        return TYPE_COMMON;
    }

    public void setFaqListener(ResultListener faqListener) {
        this.faqListener = faqListener;
    }
    /**
     * Returns the first wallet row. The cast holds only if every pay type that reports isNorlatix is
     * a CardListInfo.
     */
    public CardListInfo getWallet() {
        if (displayedTypes.isEmpty()) {
            return null;
        }
        for (PayType payType : displayedTypes) {
            if (payType.isNorlatix()) {
                return (CardListInfo) payType;
            }
        }

        return null;
    }

    @NonNull
    @Override
    public BaseViewHolder<PayType> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch casts the inflated root to the row class of its layout, so the layout's root
        // class and the cast have to agree.
        BindableView itemView;

        if (viewType == TYPE_MORE) {
            itemView =
                    (PayTypeItemMoreButton) inflater.inflate(R.layout.ucashier_list_item_more_bt,
                            parent, false);
        } else if (viewType == TYPE_WALLET) {
            itemView = (PayTypeItemWallet) inflater.inflate(R.layout.ucashier_paytype_item,
                    parent, false);

        }  else if (viewType == TYPE_CARD_TERM) {
            itemView = (PayTypeItemCardTermView) inflater.inflate(R.layout.ucashier_list_item_card_term,
                    parent, false);
        } else if (viewType == TYPE_NO_CARD_TERM) {
            itemView = (PayTypeItemNoCardTermView) inflater.inflate(R.layout.ucashier_list_item_no_card_term,
                    parent, false);
        } else{
            itemView = (PayTypeItemCommon) inflater.inflate(R.layout.ucashier_list_item_common,
                    parent, false);
        }

        BaseViewHolder<PayType> holder =
                new BaseViewHolder<>(itemView);

        return holder;
    }

    /**
     * Copies both lists into the adapter's own lists and treats null as empty. The selection then
     * moves to the first row whose check status is ok, or to row 0.
     */
    public void setPayTypes(List<PayType> payTypes, List<PayType> extraPayTypes) {
        mainTypes.clear();
        if (payTypes != null) {
            mainTypes.addAll(payTypes);
        }

        extraTypes.clear();
        if (extraPayTypes != null) {
            extraTypes.addAll(extraPayTypes);
        }

        rebuildList();

        // Has to follow rebuildList, because the search reads displayedTypes.
        selectedPosition = findSelectedPosition();

        notifyDataSetChanged();
    }

    /**
     * Returns 0 both for an empty list and when no row passes, so row 0 is the default. For
     * example, rows with check status false, true, true give 1.
     */
    private int findSelectedPosition() {
        if (getItemCount() <= 0) {
            return 0;
        }

        for (int i = 0; i < getItemCount(); i++) {
            PayType payType = getPayTypeAt(i);
            if (payType.isCheckStatusOk()) {
                return i;
            }
        }

        return 0;

    }

    /**
     * Sends a partial update only to the first wallet row; onBindViewHolder reads the int as its
     * payload.
     */
    public void notifyWalletChanged(int updateAction) {
        if (displayedTypes.isEmpty()) {
            return;
        }

        for (int i = 0; i < displayedTypes.size(); i++) {
            if (displayedTypes.get(i).isNorlatix()) {
                notifyItemChanged(i, updateAction);
                break;
            }
        }
    }

    /**
     * Two single-row payload changes, so only the old row and the new row redraw their check
     * marks.
     */
    private void updateSelection(int clickedPosition) {
        // select only one item in the list
        notifyItemRangeChanged(selectedPosition, 1, PAYLOAD_DESELECT);
        notifyItemRangeChanged(clickedPosition, 1, PAYLOAD_SELECT);
        selectedPosition = clickedPosition;
    }

    /**
     * Looks up the nested choice recorded for the selected row, or null when there is none.
     */
    public IntPair getCouponSelection() {
        if (couponSelections.containsKey(selectedPosition)) {
            return couponSelections.get(selectedPosition);
        }

        return null;
    }

    /**
     * Redraws the wallet row only when the card index actually changes.
     */
    public void setWalletChoice(int walletSelectedPosition) {
        CardListInfo wallet = getWallet();
        if (wallet == null) {
            return;
        }

        WalletCard walletCard = wallet.getSelectedCard();
        if (walletSelectedPosition != walletCard.getSelectedPosition()) {
            walletCard.setSelectedPosition(walletSelectedPosition);

            notifyWalletChanged(PAYLOAD_UPDATE_FLAGS);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<PayType> holder, int position) {
        PayType payType = getPayTypeAt(position);

        if (payType.isNorlatix()) {
            // bind listener to all sub items
            PayTypeItemWallet itemView = (PayTypeItemWallet) holder.itemView;
            itemView.setAllSubClickedListener(allSubClickListener);
            itemView.setChooseCouponClickedListener(chooseCouponClickListener);
        }

        // The position is captured here, so nested choices are stored under the row index at bind
        // time.
        if (holder.itemView instanceof CheckedChangeable) {
            ((CheckedChangeable) holder.itemView).setCheckedChangeListener(
                    (outer,inner)->{
                        recordCheckedChange(position, outer,inner);
                    });
        }
        if (holder.itemView instanceof  FaqListenable) {
            ((FaqListenable) holder.itemView).setFaqListener(faqListener);
        }

        // Every full rebind of the selected row also notifies the listener, with null as the
        // previous choice, for example after setPayTypes.
        if (position == selectedPosition) {
            notifySelected(payType, null);
        }
        holder.bind(payType, item -> onItemClicked(holder, item));

        // Applied on every full bind so a recycled view drops a stale check mark.
        holder.setChecked(position == selectedPosition);
    }

    /**
     * A later choice for the same row overwrites the earlier pair.
     */
    private void recordCheckedChange(int pos, int outerPosition, int innerPosition) {
        CommonLog.d(TAG, "checked change, outer : " + outerPosition + " ; innerPosition : "
                + innerPosition);
        couponSelections.put(pos, new IntPair(outerPosition, innerPosition));
    }

    private void onItemClicked(BaseViewHolder holder, PayType payType) {
        // Read at click time, because rows shift once the "more" row is expanded.
        int clickedPosition = holder.getAdapterPosition();

        if (payType.visible) {
            // click the "and more" button. dealing with it differently
            notifyItemRemoved(clickedPosition);
            showExtraItems();
            return;
        }

        CommonLog.d(TAG, "view holder at adapter pos " + clickedPosition);

        if (clickedPosition < 0 || clickedPosition > getItemCount()) {
            return;
        }

        // Captures the old selection before it changes. When nothing was selected, -1 is out of
        // range, so the listener receives an empty PayType as the previous choice.
        int last = previousPosition = selectedPosition;
        notifySelected(payType, getPayTypeAt(last));

        // Clicking the row that is already selected still notifies the listener but moves no check
        // mark.
        if (selectedPosition == clickedPosition) {
            return;
        }

        // move the selection on a later pass of the main loop
        new Handler().post(() -> updateSelection(clickedPosition));
    }

    private void notifySelected(PayType payType, PayType pre) {
        if (selectionListener != null) {
            selectionListener.onSelected(payType, pre);
        }
    }

    /**
     * Compares payName with TextUtils.equals, so two null names count as equal, and the "more" row
     * is compared too.
     */
    public boolean containsPayType(PayType payType) {
        if (payType != null) {
            for (PayType t : displayedTypes) {
                if (TextUtils.equals(t.payName, payType.payName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<PayType> holder, int position,
            @NonNull List<Object> payloads) {

        // Without payloads the full bind runs. With payloads only the first one is read, and it
        // has to be an Integer or the cast throws.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int payload = (int) payloads.get(0);

            // Check-mark payloads only toggle the state, update payloads go to applyUpdate, and
            // any other value does nothing.
            if (payload == PAYLOAD_SELECT) {
                holder.setChecked(true);
            } else if (payload == PAYLOAD_DESELECT) {
                holder.setChecked(false);
            } else if (payload == PAYLOAD_UPDATE_STATE ||
            payload == PAYLOAD_UPDATE_FLAGS ||
            payload == PAYLOAD_UPDATE_EXTRA) {
                holder.applyUpdate(payload);
            }

        }
    }

    /**
     * Fired on a click and on each full bind of the selected row; the bind path passes null as
     * previous.
     */
    public interface OnSelectListener {
        /**
         *
         * @param payType the  selected {@link PayType}
         * @param previous the previous selected {@link PayType}
         */
        void onSelected(PayType payType, PayType previous);
    }
}
