/*
 * Turns the add-card row into a button. On click, bind passes the BindCardItem's entry to the
 * consumer and then records the click with SensorsData; nothing is drawn from the item.
 */
package com.norlatix.cardlist.recycler;

import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.cardlist.data.BindCardItem;
import com.norlatix.common.entry.EntryConsumer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AddCardViewHolder extends BaseCardViewHolder {
    public AddCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(BindCardItem item, EntryConsumer actionListener) {
        if (actionListener != null) {
            itemView.setOnClickListener(v -> {
                actionListener.accept(item.getEntry());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
