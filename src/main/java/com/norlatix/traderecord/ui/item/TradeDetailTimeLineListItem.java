/*
 * Draws one row of a trade timeline: a title, an optional amount with its unit, an optional time,
 * and a status point with an arrow toward the next row. initViews caches the child views and must
 * run before bindData. bindData reads the next row as well as the current one, so the arrow and
 * the spacing depend on what follows. The status codes are those of TradeStateTextView and
 * TradeStateImageView: 1 processing, 2 finish, 3 closed, 4 future.
 */
package com.norlatix.traderecord.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.util.AppUtils;
import com.norlatix.traderecord.R;
import com.norlatix.traderecord.data.TradeTimelineItem;

public class TradeDetailTimeLineListItem extends LinearLayout {
    private TextView titleView;
    private TradeStateTextView priceView;
    private TradeStateTextView unitView;
    private TextView timeView;
    private TradeStateImageView pointView;
    private TradeStateImageView arrowView;
    private View gapView;

    public TradeDetailTimeLineListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The point, arrow, price and unit views must be the state-aware types, because bindData calls
     * setStatus on them.
     */
    public void initViews() {
        this.pointView = (TradeStateImageView) findViewById(R.id.point);
        this.arrowView = (TradeStateImageView) findViewById(R.id.arrow);
        this.titleView = (TextView) findViewById(R.id.title);
        this.priceView = (TradeStateTextView) findViewById(R.id.price);
        this.unitView = (TradeStateTextView) findViewById(R.id.unit);
        this.timeView = (TextView) findViewById(R.id.time);
        this.gapView = findViewById(R.id.gap);
    }

    /**
     * nextTimelineItem is null for the last row, which changes how the time and the arrow are
     * shown.
     */
    public void bindData(TradeTimelineItem timelineItem, TradeTimelineItem nextTimelineItem) {
        this.titleView.setText(timelineItem.label);
        // An amount of zero or less hides the price and unit with INVISIBLE, so the row keeps its
        // width. A positive amount is shown after AppUtils.formatFenToYuan converts it.
        if (timelineItem.amount > 0) {
            this.priceView.setVisibility(View.VISIBLE);
            this.unitView.setVisibility(View.VISIBLE);
            this.priceView.setStatus(timelineItem.status);
            this.priceView.setText(AppUtils.formatFenToYuan(timelineItem.amount));
            this.unitView.setStatus(timelineItem.status);
        } else {
            this.priceView.setVisibility(View.INVISIBLE);
            this.unitView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(timelineItem.timeLabel)) {
            this.timeView.setVisibility(View.VISIBLE);
            this.timeView.setText(timelineItem.timeLabel);
        } else if (nextTimelineItem != null) {
            if (timelineItem.jointRelevance == 0) {
                this.timeView.setVisibility(View.INVISIBLE);
            } else {
                this.timeView.setVisibility(View.GONE);
                this.gapView.setVisibility(View.GONE);
            }
        } else {
            this.timeView.setVisibility(View.GONE);
        }
        this.pointView.setStatus(timelineItem.status);
        // The arrow shows only when jointRelevance is 0. It takes state 4 (future) when the next
        // row's status is 4, and state 2 (finish) otherwise, including on the last row.
        if (timelineItem.jointRelevance == 0) {
            this.arrowView.setVisibility(View.VISIBLE);
            if (nextTimelineItem == null || nextTimelineItem.status != 4) {
                this.arrowView.setStatus(2);
            } else {
                this.arrowView.setStatus(4);
            }
        } else {
            this.arrowView.setVisibility(View.GONE);
        }
    }
}
