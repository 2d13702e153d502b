/*
 * A RecyclerView holder that keeps its row as a BindableView and forwards bind, enabled, checked
 * and update calls to it. Adapters can drive any row class through this one holder type, and the
 * platform holder gets the Android view from the wrapper.
 */
package com.norlatix.ucashier.viewholder;

import androidx.recyclerview.widget.RecyclerView;

 public class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    protected BindableView<D> content;

    BaseViewHolder(BindableView<D> itemView) {
        super(itemView.getView());
        content = itemView;
    }

    void bind(D data, ItemClickListener<D> listener) {
        content.bind(data, listener);
    }

    void setEnabled(boolean enabled) {
        content.setEnabled(enabled);
    }

    void setChecked(boolean isSelected) {
        content.setCheck(isSelected);
    }

    void applyUpdate(int type) {
        content.applyUpdate(type);
    }

    boolean isEnabled() {
        return content.isEnabled();
    }
}
