/*
 * Binds a list of NfcCardInfo entries to a RecyclerView, one NFCCardListItem per entry. The
 * adapter keeps the list it is given; setCards swaps in a new non-empty list and redraws every
 * row, and each holder passes its card to the item view through setData.
 */
package com.norlatix.info.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.util.ObjectUtils;
import com.norlatix.info.model.NfcCardInfo;
import com.norlatix.info.ui.item.NFCCardListItem;

import java.util.List;

public class NFCCardsAdapter extends RecyclerView.Adapter<NFCCardsAdapter.NFCCardsHolder> {

    /**
     * Used only to build the item views in onCreateViewHolder.
     */
    private Context context;
    private List<NfcCardInfo> cards;

    public NFCCardsAdapter(Context context, List<NfcCardInfo> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public void onBindViewHolder(@NonNull NFCCardsHolder holder, int position) {
        holder.bind(cards.get(position));
    }

    public void setCards(List<NfcCardInfo> cards) {
        // An empty list is ignored, so the cards already shown stay on screen.
        if (ObjectUtils.isEmpty(cards)) {
            return;
        }
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports 0 when ObjectUtils treats the list as empty, so no position is ever bound in
        // that case.
        return ObjectUtils.isEmpty(cards) ? 0 : cards.size();
    }

    @Override
    public @NonNull NFCCardsHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        NFCCardListItem item = new NFCCardListItem(context);
        return new NFCCardsHolder(item);
    }

    public class NFCCardsHolder extends RecyclerView.ViewHolder {

        public NFCCardsHolder(View itemView) {
            super(itemView);
        }

        /**
         * The cast holds because onCreateViewHolder only creates holders around NFCCardListItem
         * views.
         */
        public void bind(NfcCardInfo card) {
            ((NFCCardListItem) itemView).setData(card);
        }
    }
}
