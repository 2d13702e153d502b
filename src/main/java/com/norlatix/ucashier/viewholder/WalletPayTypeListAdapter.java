/*
 * Lists wallet cards as selectable pay methods, with row views built by WalletPayTypeViewFactory
 * from each card's view type. The checked row is a local index set from outside. A click redraws
 * all rows and passes the card and its position to the select listener without moving the check
 * mark itself.
 */
package com.norlatix.ucashier.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.ui.ChooseWalletPayTypeFragment;

import java.util.List;

public class WalletPayTypeListAdapter
        extends RecyclerView.Adapter<BaseSubViewHolder<WalletCard>> {
    private static final String TAG = "UCashier_WalletPTListAdapter";

    private final WalletPayTypeViewFactory viewHolderFactory;

    private List<WalletCard> items;
    private final ChooseWalletPayTypeFragment.PayTypeSelectListener listener;

    /**
     * Stays on the first row until setSelectedPosition is called, and that setter does not redraw.
     */
    private int selectedPosition = 0;

    public WalletPayTypeListAdapter(Context context,
                                    ChooseWalletPayTypeFragment.PayTypeSelectListener listener) {
        this.listener = listener;
        viewHolderFactory = new WalletPayTypeViewFactory(context);
    }

    private WalletCard getItemAt(int position) {
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            return null;
        }

        return items.get(position);
    }

    /**
     * The list is held by reference; null or empty gives zero rows.
     */
    public void setItems(List<WalletCard> items) {
        this.items = items;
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
        // Out-of-range positions get -1. The factory builds its default row view for every type
        // other than 1 and 2, so -1, 0 and 10 share that view.
        WalletCard walletCard = getItemAt(position);
        if (walletCard == null) {
            return -1;
        }

        return viewHolderFactory.getViewType(walletCard);
    }

    @NonNull
    @Override
    public BaseSubViewHolder<WalletCard> onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {

        return viewHolderFactory.createViewHolder(parent, viewType);
    }

    public void setSelectedPosition(int defaultIndex) {
        this.selectedPosition = defaultIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseSubViewHolder<WalletCard> holder, int position) {
        WalletCard item = getItemAt(position);

        if (item == null) {
            return;
        }

        boolean enabled = item.isAvailable();
        holder.setEnabled(enabled);

        holder.bind(item, d -> onItemClicked(holder, d));
        // Only available cards get a check state; setEnabled runs for every card before bind.
        if (enabled) {
            holder.setChecked(position == selectedPosition);
        }
    }

    private void onItemClicked(BaseSubViewHolder holder, WalletCard cardInfo) {

        // Read at click time rather than captured at bind.
        int clickedPosition = holder.getAdapterPosition();
        CommonLog.d(TAG, "view holder at adapter pos " + clickedPosition
                + ", selected pos: " + selectedPosition);

        if (clickedPosition < 0 || clickedPosition > getItemCount()) {
            return;
        }

        // Rebinding happens at the next layout, so a selection the listener sets through
        // setSelectedPosition during this call is what the redraw shows.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onPayTypeSelected(cardInfo, clickedPosition);
        }
    }
}
