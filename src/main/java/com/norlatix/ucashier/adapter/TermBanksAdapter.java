/*
 * Shows the banks that offer installments as rows, and at most one row is expanded at a time. The
 * expanded row shows a two-column grid of terms, driven by a nested TermItemAdapter, and a line
 * with the total fee. selectedPosition holds the expanded bank, and checkedTermIndexes remembers
 * the chosen term for each bank position, so the choice survives rebinding and recycling of rows.
 * Turning a bank's switch on calls setSelectedPosition. That reports the bank and its saved term
 * to the CheckedChangeListener and rebinds the old and new rows. A tap on a term goes from the
 * nested adapter's OnSelectListener into onInstallmentChecked, which saves the index, reports it
 * if that bank is expanded, and updates the total text.
 */
package com.norlatix.ucashier.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.TermBankView;
import com.norlatix.ucashier.data.BankInstallment;
import com.norlatix.ucashier.data.TermInfo;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.viewholder.CheckedChangeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermBanksAdapter extends RecyclerView.Adapter<TermBanksAdapter.ViewHolder> {

    private static final String TAG = "TermBanksAdapter";

    /**
     * Value used both for "no bank expanded" and for "no term chosen"; it matches the value
     * TermItemAdapter uses for its own empty selection.
     */
    private static final int NO_SELECTION = -1;

    private static final int TERM_LIST_COLUMNS = 2;

    private Context context;
    private List<BankInstallment> banks;

    /**
     * Only setSelectedPosition assigns this, and only with a valid index, so once a bank is
     * expanded this code never returns it to NO_SELECTION.
     */
    private int selectedPosition = NO_SELECTION;
    /**
     * Keyed by bank position, not by bank, so a map kept across setBanks applies the old indexes
     * to whatever banks now sit at those positions.
     */
    private Map<Integer, Integer> checkedTermIndexes = new HashMap<>();

    private CheckedChangeListener listener;

    public TermBanksAdapter(Context context, List<BankInstallment> banks) {
        this.context = context;
        this.banks = banks;
    }

    public void setBanks(List<BankInstallment> banks) {
        this.banks = banks;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return banks == null ? 0 : banks.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.ucashier_paytype_term_banks_item,
                parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Returns the index of the first term flagged as checked in the data, or NO_SELECTION for a
     * null or empty list or when no term is flagged.
     */
    private int findSelectedTermIndex(List<TermInfo> terms) {
        if (terms == null || terms.size() == 0) {
            return NO_SELECTION;
        } else {
            for (int i = 0; i < terms.size(); i++) {
                if (terms.get(i).isChecked()) {
                    return i;
                }
            }
        }
        return NO_SELECTION;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        BankInstallment bank = banks.get(position);
        holder.bankView.setTitle(bank.getBankName());
        // Uses the cost of the last term in the list, so every bank must have at least one term,
        // or get throws.
        holder.bankView.setDes(context.getResources().getString(R.string.ucashier_creditcard_installment_least_stagecost_desc,
                Utils.getFullPrice(bank.getTermInfoList().get(bank.getTermInfoList().size() - 1).getTermCost())));
        // Shows only the first activity as the label and an empty label when there is none; the
        // activity list must not be null.
        holder.bankView.setLabel(bank.getInstallmentActivityList().isEmpty() ? "" : bank.getInstallmentActivityList().get(0));
        // This runs on every bind, so the expand animation plays again each time the expanded row
        // is rebound, for example after setSelectedPosition calls notifyItemChanged on it.
        updateExpandState(holder, selectedPosition == position);
        // The lambda captures the position at bind time; a rebind replaces it, so it stays in step
        // with the row.
        holder.bankView.setOnSwitchStatusChangeListener(isOn -> {
            onBankSwitched(position, isOn);
        });

        Image.with(context)
                .load(bank.getBankIconUrl())
                .placeholder(R.drawable.ucashier_pay_type_default)
                .error(R.drawable.ucashier_pay_type_default)
                .into(holder.bankView.getIconView());

        // The cast holds because each ViewHolder installs a TermItemAdapter on its term list when
        // it is created.
        TermItemAdapter termAdapter = (TermItemAdapter) holder.termList.getAdapter();
        // The listener must be set before the selection is restored below, because restoring a
        // term fires this listener and is what saves and shows the term for this bank.
        termAdapter.setOnSelectListener(termIndex -> {
            onInstallmentChecked(position, bank, holder, termIndex);
        });
        // setItems does nothing when it gets the same list object, so rebinding the same bank
        // keeps the grid as it is.
        termAdapter.setItems(bank.getTermInfoList());

        // Restore the term chosen earlier, or fall back to the term marked as checked in the data.
        Integer savedIndex = checkedTermIndexes.get(position);
        int termIndex = savedIndex != null ? savedIndex : findSelectedTermIndex(bank.getTermInfoList());
        if (termAdapter.getSelectedPosition() == termIndex) {
            // A recycled holder can already show this index for another bank, so it is saved and
            // shown for this bank here, as a change through the listener would be.
            onInstallmentChecked(position, bank, holder, termIndex);
        } else {
            // Fires the select listener set above. For example, a recycled holder showing term 0
            // and this bank having term 2 saved gives setSelectedPosition(2), which then runs
            // onInstallmentChecked(position, bank, holder, 2).
            termAdapter.setSelectedPosition(termIndex);
        }
    }

    /**
     * Switching off is ignored. The expanded row's switch is disabled in updateExpandState, so a
     * bank is collapsed only by expanding another.
     */
    private void onBankSwitched(int position, boolean isOn) {
        if (isOn) {
            setSelectedPosition(position);
        }
    }

    private void onInstallmentChecked(final int position, BankInstallment bank, ViewHolder holder, int termIndex) {
        CommonLog.d(TAG, "checked position : " + termIndex);
        // Save currently selected check value
        checkedTermIndexes.put(position, termIndex);
        if (listener != null && position == selectedPosition) {
            // Only term changes of the expanded bank are reported.
            listener.onCheckedChanged(selectedPosition, termIndex);
        }
        // add total fee to holder total cost view
        if (termIndex == NO_SELECTION) {
            // Clears the total when no term is chosen, and this return also keeps get(-1) from
            // running below.
            holder.totalText.setText(null);
            return;
        }
        TermInfo term = bank.getTermInfoList().get(termIndex);
        holder.totalText.setText(Html.fromHtml(context.getResources().getString(
                R.string.ucashier_creditcard_installment_total_fee,
                Utils.getFullPrice(term.getTotalCost()))));
    }

    public void setSelectionListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Valid only after a term index has been saved for the expanded bank, because the stored
     * Integer is unboxed to int here.
     */
    public int getSelectedTermIndex() {
        return checkedTermIndexes.get(selectedPosition);
    }

    /**
     * Collapsing only hides the views; only expanding plays the animation, on both the total line
     * and the term grid.
     */
    private void updateExpandState(ViewHolder holder, boolean isBankChecked) {
        holder.bankView.setSwitchViewEnabled(!isBankChecked);
        holder.totalText.setVisibility(isBankChecked ? View.VISIBLE : View.GONE);
        holder.termList.setVisibility(isBankChecked ? View.VISIBLE : View.GONE);
        holder.bankView.setStatus(isBankChecked);

        if (isBankChecked) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ucashier_list_expand);
            holder.totalText.startAnimation(animation);
            holder.termList.startAnimation(animation);
        }
    }

    /**
     * Each holder owns its own nested term grid and adapter. They are created once here and reused
     * with whichever bank the holder is bound to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TermBankView bankView;
        TextView totalText;
        RecyclerView termList;

        public ViewHolder(View itemView) {
            super(itemView);
            bankView = itemView.findViewById(R.id.ptcv_paytype_item_term);
            totalText = itemView.findViewById(R.id.tv_total_money_paytype_item_term);
            termList = itemView.findViewById(R.id.ferv_paytype_item_term);
            setupTermList(itemView);
        }

        private void setupTermList(View root) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(root.getContext(),
                    TERM_LIST_COLUMNS);
            termList.setLayoutManager(layoutManager);
            // TERM_LIST_COLUMNS is passed as the decoration's spacing argument, which the
            // decoration uses as its column count.
            termList.addItemDecoration(new TermItemDecoration(TERM_LIST_COLUMNS));

            // Starts with null items, so the grid shows nothing until onBindViewHolder calls
            // setItems.
            TermItemAdapter adapter = new TermItemAdapter(root.getContext(), null);
            termList.setAdapter(adapter);
        }

    }

    /**
     * For example, with bank 1 expanded, selecting 3 reports (3, saved term or -1), then rebinds
     * rows 1 and 3. Binding row 3 restores its term, which reports (3, term) a second time through
     * onInstallmentChecked.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= banks.size()) {
            // position is out of bound, ignore it.
            return;
        }
        if (selectedPosition != position) {
            int lastPosition = selectedPosition;
            selectedPosition = position;
            if (listener != null) {
                // Called before the rows refresh, so if no term was saved yet for the new bank,
                // NO_SELECTION is reported as the term.
                Integer termIndex = checkedTermIndexes.get(position);
                listener.onCheckedChanged(position, termIndex == null ? NO_SELECTION : termIndex);
            }

            if (lastPosition != NO_SELECTION) {
                notifyItemChanged(lastPosition);
            }

            notifyItemChanged(selectedPosition);
        }
    }
}
