/*
 * Lays out a detail state of the card list: the selected card on top with its service options, up
 * to two other cards below it, and any further cards in an invisible container. bindList reads
 * cards from the RecyclerView's attached children, sorts them into these slots and names each for
 * the transition, then binds the cards and options. setSelectedPos must be called before bindList.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.cardlist.recycler.CardListAdapter;
import com.norlatix.common.data.Session;
import com.norlatix.common.entry.EntryConsumer;

public class CardListDetailStatusLayout extends LinearLayout {
    private static final String TAG = "CardListDetailStatus";

    //选中的卡片
    private CardItemView selectView;

    //显示的第1个卡片
    private CardItemView firstView;

    //显示的第2个卡片
    private CardItemView secondView;

    private ViewGroup footerView;

    //不显示的卡片
    private ViewGroup invisibleView;

    //选项
    private OperationView operationView;

    //选中的卡片索引，需要在查询之前被设置
    private int selectedPos;

    public CardListDetailStatusLayout(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.norlatix_card_list_detail_status, this, true);
        selectView = view.findViewById(R.id.select);
        operationView = view.findViewById(R.id.operation);
        firstView = view.findViewById(R.id.first);
        secondView = view.findViewById(R.id.second);
        footerView = view.findViewById(R.id.footer);
        invisibleView = view.findViewById(R.id.invisible_view);
    }

    /**
     * Returns the OperationView that lists the selected card's services.
     */
    public View getOptionalView() {
        return operationView;
    }

    public void setSelectedPos(int pos) {
        selectedPos = pos;
    }

    public CardListDetailStatusLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CardListDetailStatusLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The selected card is bound without a check. A missing first or second card hides its slot,
     * and the footer's bottom margin follows whether the second slot is shown.
     */
    private void bindCards(BankCardInfo selected, BankCardInfo first, BankCardInfo second) {
        selectView.bindData(selected);
        if (first == null) {
            firstView.setVisibility(GONE);
        } else {
            firstView.setVisibility(VISIBLE);
            firstView.bindData(first);
        }

        if (second == null) {
            secondView.setVisibility(GONE);
            ((MarginLayoutParams)footerView.getLayoutParams()).bottomMargin =
                getResources().getDimensionPixelOffset(R.dimen.norlatix_detail_status_footer_margin_bottom_one);
        } else {
            secondView.setVisibility(VISIBLE);
            secondView.bindData(second);
            ((MarginLayoutParams)footerView.getLayoutParams()).bottomMargin =
                getResources().getDimensionPixelOffset(R.dimen.norlatix_detail_status_footer_margin_bottom_two);
        }
    }

    public void bindList(Session session, RecyclerView recyclerView, EntryConsumer listener) {
        CardListAdapter adapter = (CardListAdapter) recyclerView.getAdapter();
        // Cards parked by an earlier bindList are removed, so each call rebuilds the hidden set.
        this.invisibleView.removeAllViews();
        BankCardInfo selectCard = null;
        BankCardInfo firstCard = null;
        BankCardInfo secondCard = null;
        // Only attached children are scanned. Example: with visible positions 4, 5, 6, 7 and
        // selectedPos 5, position 5 fills the selected slot, 4 goes to first, 6 to second, and 7
        // into the invisible container.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            int index = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            BankCardInfo info = null;
            try {
                // A failed lookup, such as for a child with no adapter position, is only logged
                // and leaves info null, so that child is skipped.
                info = (BankCardInfo) adapter.getItem(index);
            } catch (Exception e) {
                Log.d(TAG, "load card info failed, index: " + index);
            }
            if (info != null && index == selectedPos) {
                selectCard = info;
                // Each transition name is the child's index among the RecyclerView's children;
                // CardListTransition animates only views that have a name.
                ViewCompat.setTransitionName(selectView, String.valueOf(i));
            } else if (info != null && firstCard == null) {
                firstCard = info;
                ViewCompat.setTransitionName(firstView, String.valueOf(i));
            } else if (info != null && secondCard == null) {
                secondCard = info;
                ViewCompat.setTransitionName(secondView, String.valueOf(i));
            }  else if (info != null) {
                //添加到不可见的View，用以执行动画
                CardItemView invisibleView = new CardItemView(getContext());
                invisibleView.bindData(info);
                ViewCompat.setTransitionName(invisibleView, String.valueOf(i));
                this.invisibleView.addView(invisibleView);
            }
        }
        bindCards(selectCard, firstCard, secondCard);
        operationView.bind(session, selectCard, listener);
    }
}
