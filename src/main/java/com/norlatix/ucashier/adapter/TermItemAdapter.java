/*
 * Shows the installment terms of one bank as a list in which a single term can be checked.
 * selectedPosition is the checked index. A click on a term calls setSelectedPosition, which
 * redraws every item and then tells the OnSelectListener. The adapter never reads
 * TermInfo.isChecked: the owner sets the first selection, and setItems keeps the selected index
 * when the list changes.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.TermItemView;
import com.norlatix.ucashier.data.TermInfo;
import com.norlatix.ucashier.data.ThemeHolder;

import java.util.List;

public class TermItemAdapter extends RecyclerView.Adapter<TermItemAdapter.ViewHolder> {

    private static final String TAG = "TermItemAdapter";

    private Context context;
    private List<TermInfo> items;

    private static final int NO_SELECTION = -1;
    /**
     * An index into items or NO_SELECTION. setItems does not reset it, so after a list change the
     * same index stays checked.
     */
    private int selectedPosition = NO_SELECTION;

    private OnSelectListener selectListener;

    public TermItemAdapter(Context context, List<TermInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TermInfo> items) {
        // Compares by reference, so passing the same list object again does nothing even if its
        // contents have changed.
        if (this.items == items) {
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return selectedPosition != NO_SELECTION;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.ucashier_paytype_term_term_list_item_,
                parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        TermInfo term = items.get(position);
        // The theme is read again on every bind, so a rebind picks up whatever theme ThemeHolder
        // holds at that moment.
        holder.termItemView.setThemeInfo(ThemeHolder.getTheme());
        holder.termItemView.setTermNum(context.getResources().getString(R.string.ucashier_installment_stagecost_and_stage, Utils.getFullPrice(term.getTermCost()), String.valueOf(term.getTerm())));
        holder.termItemView.setTermDetail(term.getDesc());
        // The click handler captures the bind-time position. The redraw after each selection
        // rebinds every item and refreshes these handlers.
        holder.termItemView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                CommonLog.d(TAG, "checked position : " + position);
                setSelectedPosition(position);
            }
        });
        holder.termItemView.setChecked(selectedPosition == position);
        // The label shows only when the fee rate is exactly zero.
        holder.termItemView.setLabelVisible(term.getFeeRate() == 0);
    }

    /**
     * Does nothing for the index already selected, so the listener hears only real changes. All
     * items are redrawn so that both the old and the new check state update.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
            if (selectListener != null) {
                selectListener.onSelected(position);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TermItemView termItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated item layout must have a TermItemView as its root, or this cast throws.
            termItemView = (TermItemView) itemView;
        }

    }

    public interface OnSelectListener {
        void onSelected(int position);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
