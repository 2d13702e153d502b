/*
 * Shows a mixed list of card-page rows in a RecyclerView, choosing each row's holder by the
 * integer CardListItem.getType() returns. getItemViewType reports that type and onCreateViewHolder
 * builds the matching holder. onBindViewHolder then casts both holder and item by the same number,
 * so the branches in the two methods must stay paired. Bank card clicks go to the
 * CardItemClickListener, which is read when the click happens. Every other clickable row gets the
 * EntryConsumer at bind time, so a consumer set later reaches only rows bound afterwards.
 */
package com.norlatix.cardlist.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.component.CardItemView;
import com.norlatix.cardlist.data.ActionItem;
import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.cardlist.data.BindCardItem;
import com.norlatix.cardlist.data.CardListItem;
import com.norlatix.cardlist.data.CustomerServiceItem;
import com.norlatix.cardlist.data.ListEntryItem;
import com.norlatix.cardlist.ui.CardItemClickListener;
import com.norlatix.common.entry.EntryConsumer;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "CardListAdapter";

    private LayoutInflater inflater;
    /**
     * The list given to setItems or updateItems is stored as is, and append mode adds into it, so
     * it must accept additions.
     */
    private List<CardListItem> items;
    private CardItemClickListener itemClickListener;

    private EntryConsumer actionListener;

    /**
     * Only the inflater is created here; items stays null, so the adapter reports zero rows until
     * a list is set.
     */
    public CardListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListeners(CardItemClickListener clickListener, EntryConsumer actionListener) {
        this.itemClickListener = clickListener;
        this.actionListener = actionListener;
    }

    public void setItems(List<CardListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when no list is set. Any position outside 0..size-1, such as 3 in a
     * three-item list, throws IllegalArgumentException.
     */
    public CardListItem getItem(int position) {
        if (items == null) return null;
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException("position exceed data size limit");
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CardListItem item = getItem(position);
        // Falls back to the default view type only when no list is set.
        return item == null ? super.getItemViewType(position) : item.getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardListItem item = getItem(position);
        // Type numbers map as 1 add card, 2 bank card, 3 shortcut entry, 4 FAQ tips, 5 customer
        // service; any other type binds nothing.
        int type = item.getType();
        if (type == 2) {
            BankCardInfo bankCard = (BankCardInfo) item;
            ((CardItemViewHolder) holder).bind(bankCard);
            // The lambda captures the position as it was at bind time. The click is tracked
            // whether or not a card listener is set.
            holder.itemView.setOnClickListener(clickView -> {
                WalletLogger.debug(TAG, "itemView clicked");
                if (itemClickListener == null) {
                    WalletLogger.debug(TAG, "mCardItemClickedListener is null");
                    SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
                    return;
                }
                itemClickListener.onCardItemClick(bankCard, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
            });
        } else if (type == 3) {
            ((ShotcutItemViewHolder) holder).bind((ListEntryItem) item, actionListener);
        } else if (type == 4) {
            ((ShotcutFaqViewHolder) holder).bind((ActionItem) item, actionListener);
        } else if (type == 1) {
            ((AddCardViewHolder) holder).bind((BindCardItem) item, actionListener);
        } else if (type == 5) {
            ((AIServiceViewHolder) holder).bind((CustomerServiceItem) item, actionListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the bank card row is built in code as a CardItemView. The other types are inflated
        // with attachToRoot false, because RecyclerView attaches the view itself.
        if (viewType == 2) {
            Context context = parent.getContext();
            CardItemView cardItemView = new CardItemView(context);
            return new CardItemViewHolder(cardItemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(
                    R.layout.norlatix_card_list_shotcut_item, parent, false);
            return new ShotcutItemViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = inflater.inflate(
                    R.layout.norlatix_card_list_shotcut_tips, parent, false);
            return new ShotcutFaqViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(
                    R.layout.norlatix_card_list_add_card_item, parent, false);
            return new AddCardViewHolder(itemView);
        } else if (viewType == 5) {
            View itemView = inflater.inflate(
                    R.layout.norlatix_card_list_customer_service, parent, false);
            return new AIServiceViewHolder(itemView);
        }
        return null;
    }

    /**
     * In append mode, newItems go after the current rows and only the inserted range is announced:
     * 4 rows plus 2 new gives insertions at positions 4 and 5. A null newItems is ignored in
     * append mode. Otherwise the list is replaced, null included, and the whole list is redrawn.
     */
    public void updateItems(List<CardListItem> newItems, boolean append) {
        if (append) {
            if (newItems != null) {
                int originCount = getItemCount();
                items.addAll(newItems);
                notifyItemRangeInserted(originCount, newItems.size());
            }
        } else {
            items = newItems;
            notifyDataSetChanged();
        }
    }
}
