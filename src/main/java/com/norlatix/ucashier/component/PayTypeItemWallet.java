package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.CardListInfo;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.CheckedChangeListener;
import com.norlatix.ucashier.viewholder.CheckedChangeable;
import com.norlatix.ucashier.viewholder.ItemClickListener;
import com.norlatix.ucashier.viewholder.WalletItemListAdapter;

/**
 * The wallet row of the pay type list: the wallet's cards (balance, bound cards, a "more" entry)
 * in a nested list. Picking a card selects the wallet row and reports the card and its coupon as
 * (outer, inner) positions.
 */
public class PayTypeItemWallet extends LinearLayout implements BindableView<PayType>, CheckedChangeable {
    private RecyclerView cardList;
    private CardListInfo wallet;
    private WalletItemListAdapter adapter;
    private View.OnClickListener allSubClickListener;
    private View.OnClickListener chooseCouponClickListener;
    private CheckedChangeListener checkedChangeListener;

    public PayTypeItemWallet(Context context) {
        this(context, null);
    }

    public PayTypeItemWallet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeItemWallet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is looked up only after inflation, so this view must come from XML that holds
        // rv_wallet_paytype_item. If it is built in code, cardList stays null.
        cardList = findViewById(R.id.rv_wallet_paytype_item);
        cardList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAllSubClickedListener(View.OnClickListener listener) {
        allSubClickListener = listener;
    }

    public void setChooseCouponClickedListener(View.OnClickListener listener) {
        chooseCouponClickListener = listener;
    }

    @Override
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void bind(final PayType data, final ItemClickListener<PayType> listener) {
        // data must be a CardListInfo; any other PayType throws ClassCastException.
        wallet = (CardListInfo) data;
        // Each bind builds a new adapter. The listener fields are read at click time, so they can
        // be set before or after bind.
        adapter = new WalletItemListAdapter(card -> {
            if (checkedChangeListener != null) {
                // Reports the wallet's default index as the outer position and the picked card's
                // position as the inner one.
                checkedChangeListener.onCheckedChanged(wallet.getDefaultIndex(), card.getSelectedPosition());
            }
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
        adapter.setMoreListener(v -> {
            if (allSubClickListener != null) {
                // Passes this wallet row, not the tapped inner view.
                allSubClickListener.onClick(this);
            }
        });
        adapter.setCouponListener(card -> {
            if (chooseCouponClickListener != null) {
                chooseCouponClickListener.onClick(this);
            }
        });
        adapter.setWallet(wallet);
        cardList.setAdapter(adapter);
    }

    /**
     * Unchecking the wallet row clears its card selection; checking it keeps the card picked.
     */
    @Override
    public void setCheck(boolean isChecked) {
        // Does nothing before bind, because adapter is still null.
        if (adapter != null && !isChecked) {
            adapter.clearSelection(false);
        }
    }

    @Override
    public void applyUpdate(int updateType) {
        // Any updateType redraws every card row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
