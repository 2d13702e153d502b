/*
 * Shows a tips row. bind puts the ActionItem's label into the tips text and, when a consumer is
 * given, makes only the FAQ icon clickable. A click passes the item's entry to the consumer and
 * then records the click with SensorsData.
 */
package com.norlatix.cardlist.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.ActionItem;
import com.norlatix.common.entry.EntryConsumer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ShotcutFaqViewHolder extends RecyclerView.ViewHolder {
    private TextView tipsText;
    private ImageView faqIcon;

    public ShotcutFaqViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * The views are looked up once per holder, so each bind only sets text and a listener.
     */
    private void initViews(View itemView) {
        tipsText = itemView.findViewById(R.id.tips);
        faqIcon = itemView.findViewById(R.id.faq_icon);
    }

    public void bind(ActionItem item, EntryConsumer actionListener) {
        tipsText.setText(item.getLabel());
        if (actionListener != null) {
            faqIcon.setOnClickListener(v -> {
                actionListener.accept(item.getEntry());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
