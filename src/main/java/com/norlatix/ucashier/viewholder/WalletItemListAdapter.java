/*
 * Shows the wallet's cards as a short list that ends in an entry drawn with the MORE view type,
 * marked by the card's isSelected flag. The list is the wallet's own visibleCards, changed in
 * place. The checked row is the wallet's default index, so the adapter holds no selection of its
 * own. setSelectedPosition, selectOrAdd, clearSelection and getSelectedPosition read the wallet,
 * so setWallet has to come first. Clicking a card changes the default index and notifies the item
 * listener, while clicking the MORE entry calls the more listener.
 */
package com.norlatix.ucashier.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.PayTypeBankView;
import com.norlatix.ucashier.component.WalletItemView;
import com.norlatix.ucashier.data.CardListInfo;
import com.norlatix.ucashier.data.WalletCard;

import java.util.ArrayList;
import java.util.List;

public class WalletItemListAdapter
        extends RecyclerView.Adapter<BaseSubViewHolder<WalletCard>> {
    private static final String TAG = "UCashier_WalletPTSampleListA";

    private List<WalletCard> items;
    private final ItemClickListener<WalletCard> itemClickListener;

    private View.OnClickListener moreListener;

    private CouponClickListener<WalletCard> couponListener;

    private CardListInfo wallet;

    public WalletItemListAdapter(
            ItemClickListener<WalletCard> clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * True when any card has its isSelected flag set, which is the mark of the MORE entry.
     */
    private boolean hasMoreButton() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isSelected()) {
                return true;
            }
        }

        return false;
    }
    private WalletCard getItemAt(int position) {
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            return null;
        }

        return items.get(position);
    }

    /**
     * Holds the wallet's card list by reference, so the entry added here also becomes part of
     * visibleCards. Calling again with the same wallet adds no second entry, because the check
     * finds the first one.
     */
    public void setWallet(CardListInfo wallet) {
        this.wallet = wallet;
        this.items = wallet.visibleCards;

        if (!hasMoreButton()) {
            // Marked selected and available so it gets view type 10 and binds as enabled.
            WalletCard walletCard = new WalletCard();
            walletCard.setSelected(true);
            walletCard.setAvailable(true);
            items.add(walletCard);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first match wins. A card that passes none of the checks gets -1, which
        // onCreateViewHolder treats like any type other than 10.
        WalletCard walletCard = getItemAt(position);
        if (walletCard == null) {
            return -1;
        }

        if (walletCard.isSelected()) {
            return 10;
        }

        if (walletCard.isTypeZero()) {
            return 0;
        }

        if (walletCard.isTypeOne()) {
            return 1;
        }

        if (!TextUtils.isEmpty(walletCard.getBindId())) {
            return 2;
        }

        return -1;
    }

    @NonNull
    @Override
    public BaseSubViewHolder<WalletCard> onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        WalletItemView itemView =
                (WalletItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.ucashier_wallet_item_layout,
                        parent, false);
        // Only type 10 switches the layout to MORE; every other type uses the BANK look.
        itemView.setType(viewType == 10 ?
                PayTypeBankView.BankViewType.MORE : PayTypeBankView.BankViewType.BANK);
        BaseSubViewHolder<WalletCard> viewHolder = new BaseSubViewHolder<>(itemView);

        return viewHolder;
    }

    public int getSelectedPosition() {
        return wallet.getDefaultIndex();
    }

    /**
     * Makes the card at selectedPosition in selectedCards the default. If a row of the same type
     * exists it becomes the default, and when several match the last one wins because the loop
     * does not stop. Otherwise the card goes to the top and, when that leaves more than three
     * rows, the row at index 2 is dropped. For example, rows A, B, MORE plus a new card N give N,
     * A, B, MORE and then N, A, MORE.
     */
    public void selectOrAdd(ArrayList<WalletCard> selectedCards, int selectedPosition) {
        if (selectedPosition < 0 || selectedPosition > selectedCards.size()) {
            return;
        }

        WalletCard selected = selectedCards.get(selectedPosition);
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (selected.isSameType(items.get(i))) {
                wallet.setDefaultIndex(i);
                found = true;
            }
        }

        if (!found) {
            items.add(0, selected);
            wallet.setDefaultIndex(0);

            if (items.size() > 3) {
                items.remove(2);
            }
        }

        // The listener gets the card now at the default index, which is either the matched row or
        // the inserted card.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(items.get(wallet.getDefaultIndex()));
        }
        // select only one item in the list
        notifyDataSetChanged();
    }

    public void setCouponListener(CouponClickListener<WalletCard> listener) {
        couponListener = listener;
    }

    public void setMoreListener(View.OnClickListener moreal) {
        moreListener = moreal;
    }

    /**
     * Only a false argument clears the selection; -1 matches no row, so no card is drawn checked.
     */
    public void clearSelection(boolean hasMore) {
        if (!hasMore) {
            wallet.setDefaultIndex(-1);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseSubViewHolder<WalletCard> holder, int position) {
        WalletCard item = getItemAt(position);

        if (item == null) {
            return;
        }

        boolean enabled = item.isAvailable();
        if (enabled) {
            holder.setChecked(position == wallet.getDefaultIndex());
        }
        holder.setEnabled(enabled);
        // Reattached on each bind, because holders are reused across rows.
        holder.setCouponListener(couponListener);
        holder.bind(item, d -> onItemClicked(holder, d));
    }

    private void onItemClicked(BaseSubViewHolder holder, WalletCard item) {
        // The MORE entry leaves the selection as it is and calls the more listener with a null
        // view.
        if (item.isSelected()) {
            moreListener.onClick(null);
            return;
        }

        int clickedPosition = holder.getAdapterPosition();

        CommonLog.d(TAG, "view holder at adapter pos " + clickedPosition
                + ", selected pos: " + wallet.getDefaultIndex());

        if (clickedPosition < 0 || clickedPosition >= getItemCount()) {
            return;
        }

        // Tapping the current default does nothing, so the listener is not notified a second time.
        if (wallet.getDefaultIndex() == clickedPosition) {
            return;
        }
        // select only one item in the list
        wallet.setDefaultIndex(clickedPosition);

        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
        // A full redraw clears the old row's check mark and sets the new one.
        notifyDataSetChanged();
    }

    /**
     * Sets the default index directly and, unlike a click, does not call the item listener.
     */
    public void setSelectedPosition(int defaultIndex) {
        wallet.setDefaultIndex(defaultIndex);
        notifyDataSetChanged();
    }
 }
