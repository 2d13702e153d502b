package com.norlatix.ucashier.viewholder;

/**
 * Receives the row data when a row is tapped.
 */
public interface ItemClickListener<D> {
    void onItemClick(D data);
}
