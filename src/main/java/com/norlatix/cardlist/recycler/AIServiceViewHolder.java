/*
 * Makes a customer service row in the card list clickable. bind routes a click to the given
 * EntryConsumer with the item's entry, then reports the click to SensorsData tracking.
 */
package com.norlatix.cardlist.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.data.CustomerServiceItem;
import com.norlatix.common.entry.EntryConsumer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AIServiceViewHolder extends RecyclerView.ViewHolder {
    public AIServiceViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(CustomerServiceItem item, EntryConsumer entryConsumer) {
        // With a null consumer, bind installs no click listener.
        if (entryConsumer != null) {
            itemView.setOnClickListener(v -> {
                entryConsumer.accept(item.getEntry());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
