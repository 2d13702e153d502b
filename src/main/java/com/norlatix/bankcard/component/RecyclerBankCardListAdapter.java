/*
 * Backs the bank card RecyclerView with three parallel lists kept index-aligned: cards, their gold
 * or silver faces, and selectedPositions, which records each slot's original index so that drag
 * reordering can be detected. setCards rebuilds faces and positions, lets the BankCardOrderStore
 * apply its order, then diffs old against new and replaces the cards. Drags reach onItemMove
 * through ItemTouchCallback. notifyOrderChanged later saves the order through the store, but only
 * if it differs from the identity. Partial rebinds use int bit flags as payloads, so only the NFC
 * logo, bottom margin or face is refreshed.
 */
package com.norlatix.bankcard.component;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.counter.model.BankCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerBankCardListAdapter extends RecyclerView.Adapter<BankCardItemViewHolder>
        implements ItemTouchCallback {
    private static final String TAG = "BankCardListAdapter";

    private List<BankCard> cards = new ArrayList<>();
    private List<BankCardItemViewHolder.CardFaceType> styles = new ArrayList<>();
    /**
     * Entry i holds the index that card i had when the list was last set or saved: [0,1,2] means
     * unchanged, while [1,0,2] means the first two were swapped.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private boolean nfcEnabled = false;
    private BankCardOrderStore listener;

    /**
     * Payload flags are distinct bits, so several can be combined into one int; for example, 4 | 8
     * = 12 refreshes both margin and face.
     */
    public static final int PAYLOAD_NFC = 2;

    public static final int PAYLOAD_MARGIN = 4;

    public static final int PAYLOAD_FACE = 8;

    public RecyclerBankCardListAdapter(BankCardOrderStore listener) {
        this.listener = listener;
    }

    private void resetPositions(int size) {
        selectedPositions.clear();
        for (int i = 0; i < size; i++) {
            selectedPositions.add(i);
        }
    }

    /**
     * Faces alternate by index: 0 gold, 1 silver, 2 gold. They and the positions are rebuilt
     * before the diff, so getStyleAt in the diff callback reads the new faces. The incoming list
     * is copied into cards rather than kept.
     */
    public void setCards(List<BankCard> cards) {
        styles.clear();
        for (int i = 0; i < cards.size(); i++) {
            styles.add(i % 2 == 0 ? BankCardItemViewHolder.CardFaceType.GOLD
                    : BankCardItemViewHolder.CardFaceType.SILVER);
        }
        resetPositions(cards.size());
        listener.applyOrder(cards, styles);

        // The diff runs while this.cards still holds the old list, so it must come before the
        // clear and addAll.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new BankCardDiffCallback(this.cards, cards));
        diff.dispatchUpdatesTo(this);
        this.cards.clear();
        this.cards.addAll(cards);
    }

    public BankCard getItem(int index) {
        if (index >= 0 && index < cards.size()) {
            return cards.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setNfcEnabled(boolean nfcEnabled) {
        this.nfcEnabled = nfcEnabled;
        listener.setNfcFirst(nfcEnabled);
    }

    @NonNull
    @Override
    public BankCardItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BankCardItemViewHolder(parent.getContext(), parent);
    }

    /**
     * Returns true once any slot holds an index other than its own; an empty list counts as
     * unchanged.
     */
    private boolean isOrderChanged() {
        if (selectedPositions.isEmpty()) {
            return false;
        }
        for (int i = 0; i < selectedPositions.size(); ++i) {
            if (i != selectedPositions.get(i)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull BankCardItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Each payload is an int of flag bits from getChangePayload, and a payload of 0 refreshes
        // nothing. With no payloads, the full bind below runs.
        if (payloads != null && !payloads.isEmpty()) {
            for (Integer payload : (List<Integer>) (List) payloads) {
                int payloadInt = payload;
                if ((payloadInt & PAYLOAD_NFC) != 0) {
                    BankCard bankCard = cards.get(position);
                    holder.setNfcLogoVisible(
                            bankCard.mSupportNfcPay && bankCard.mIsNfcCard && nfcEnabled);
                }
                if ((payloadInt & PAYLOAD_MARGIN) != 0) {
                    holder.setBottomLayoutMargin(position, getItemCount());
                }
                if ((payloadInt & PAYLOAD_FACE) != 0) {
                    holder.loadCardFace(styles.get(position));
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Only a changed order is saved. After saving, positions are reset to the identity so the next
     * check starts fresh.
     */
    public void notifyOrderChanged() {
        if (isOrderChanged()) {
            resetPositions(cards.size());
            listener.saveOrder(cards, styles);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BankCardItemViewHolder holder, int position) {
        BankCard bankCard = cards.get(position);
        holder.setCardData(bankCard);
        holder.setNfcLogoVisible(
                bankCard.mSupportNfcPay && bankCard.mIsNfcCard && nfcEnabled);
        holder.loadCardFace(styles.get(position));
        holder.setBottomLayoutMargin(position, getItemCount());
        holder.applyCardColors();

        Log.v(TAG, "bind view holder for position: " + position + " object: " + holder);
    }

    @Override
    public void onItemSwiped(int position) {
        // All three lists drop the same index to stay aligned. selectedPositions.remove(int)
        // removes by index, not by value, so removing slot 1 of [0,1,2] leaves [0,2], and
        // isOrderChanged then reports a change.
        cards.remove(position);
        styles.remove(position);
        selectedPositions.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder startPos, RecyclerView.ViewHolder endPos) {
        int from = startPos.getAdapterPosition();
        int to = endPos.getAdapterPosition();
        // The three lists are swapped together to stay aligned. For example, moving 0 to 1 turns
        // positions [0,1,2] into [1,0,2].
        Collections.swap(cards, from, to);
        Collections.swap(styles, from, to);
        Collections.swap(selectedPositions, from, to);

        // When either end is the last slot, the bottom margin depends on which card is last. Each
        // holder therefore gets the margin for the slot it moves to.
        if ((from == getItemCount() - 1 || to == getItemCount() - 1)
                && startPos instanceof BankCardItemViewHolder
                && endPos instanceof BankCardItemViewHolder) {
            ((BankCardItemViewHolder) endPos).setBottomLayoutMargin(from, getItemCount());
            ((BankCardItemViewHolder) startPos).setBottomLayoutMargin(to, getItemCount());
        }

        Log.v(TAG, "bank card item moved, from: " + from + "  to: " + to);

        notifyItemMoved(from, to);
        return true;
    }

    private class BankCardDiffCallback extends DiffUtil.Callback {
        List<BankCard> oldList;
        List<BankCard> newList;

        BankCardDiffCallback(List<BankCard> oldCards, List<BankCard> newCards) {
            this.oldList = oldCards;
            this.newList = newCards;
        }

        /**
         * Faces come from the adapter's styles list, which setCards has already rebuilt for the
         * new list. Beyond its size the face falls back to index parity, and a negative index
         * gives NULL.
         */
        private BankCardItemViewHolder.CardFaceType getStyleAt(int position) {
            if (position < 0) {
                return BankCardItemViewHolder.CardFaceType.NULL;
            }
            if (position < styles.size()) {
                return styles.get(position);
            }
            return position % 2 == 0 ? BankCardItemViewHolder.CardFaceType.GOLD
                    : BankCardItemViewHolder.CardFaceType.SILVER;
        }

        @Override
        public int getOldListSize() {
            Log.v(TAG, "old size: " + (oldList == null ? 0 : oldList.size()));
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            Log.v(TAG, "new size: " + (newList == null ? 0 : newList.size()));
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Log.v(TAG, "areItemsTheSame : oldPosition: " + oldItemPosition + "  newPosition: " + newItemPosition);
            return getItemViewType(oldItemPosition) == getItemViewType(newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Log.v(TAG, "areContentsTheSame : oldPosition: " + oldItemPosition + "  newPosition: " + newItemPosition);
            // Always false, so DiffUtil asks getChangePayload for every matched pair.
            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Log.v(TAG, "getChangePayload : oldPosition: " + oldItemPosition + "  newPosition: " + newItemPosition);
            BankCard oldItem = oldList.get(oldItemPosition);
            BankCard newItem = newList.get(newItemPosition);
            // Any difference in these card fields returns null, which makes the item rebind fully.
            if (!(TextUtils.equals(oldItem.mBankName, newItem.mBankName)
                    && TextUtils.equals(oldItem.mCardTailNum, newItem.mCardTailNum)
                    && TextUtils.equals(oldItem.mBankCardFaceUrl, newItem.mBankCardFaceUrl)
                    && oldItem.mCardType == newItem.mCardType
                    && oldItem.mIsFastCard == newItem.mIsFastCard
                    && oldItem.mIsNfcCard == newItem.mIsNfcCard
                    && oldItem.mSupportNfcPay == newItem.mSupportNfcPay)) {
                return null;
            }

            int payload = 0;
            // A size change sets the margin bit, since which card is last can change, and a face
            // change sets the face bit. For example, old size 3, new size 2 and the same face
            // gives 4.
            if (getOldListSize() != getNewListSize()) {
                payload |= PAYLOAD_MARGIN;
            }
            if (getStyleAt(oldItemPosition) != getStyleAt(newItemPosition)) {
                payload |= PAYLOAD_FACE;
            }

            // use int as payload tag
            Log.v(TAG, "payload flag: " + payload);
            return payload;
        }
    }
}
