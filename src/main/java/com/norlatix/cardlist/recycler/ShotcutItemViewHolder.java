/*
 * Draws a shortcut row from a ListEntryItem. bind sets the title and loads the icon from the
 * item's URL through ImageLoader. When a consumer is given, the container view, not the whole row,
 * hands the item's entry to that consumer before tracking the click with SensorsData.
 */
package com.norlatix.cardlist.recycler;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.ListEntryItem;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.entry.EntryConsumer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ShotcutItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView icon;

    private TextView title;

    private View container;

    private Context context;

    public ShotcutItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // Keeps the item view's context so each bind can start an ImageLoader request with it.
        context = itemView.getContext();
        initViews(itemView);
    }

    /**
     * The three views are found once in the constructor and reused on every bind of a recycled
     * row.
     */
    private void initViews(View itemView) {
        container = itemView.findViewById(R.id.container);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(ListEntryItem entry, EntryConsumer actionListener) {
        title.setText(entry.getTitle());
        // This runs on every bind, so a recycled holder requests the current item's icon rather
        // than keeping the previous one.
        ImageLoader.with(context)
                .load(entry.getIconUrl()).into(icon);
        if (actionListener != null) {
            container.setOnClickListener(v -> {
                actionListener.accept(entry.getEntry());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
