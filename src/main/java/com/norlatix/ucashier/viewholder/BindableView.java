/*
 * Contract every row view meets, so one holder type can bind data, selection, enablement and
 * partial updates.
 */
package com.norlatix.ucashier.viewholder;

import android.view.View;

public interface BindableView<D> {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setCheck(boolean isChecked);

    void bind(D data, ItemClickListener<D> listener);

    void applyUpdate(int updateType);

    View getView();
}
