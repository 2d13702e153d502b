/*
 * Package-private common parent of the add-card and bank card holders, adding only getView to
 * RecyclerView.ViewHolder.
 */
package com.norlatix.cardlist.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class BaseCardViewHolder extends RecyclerView.ViewHolder {

    public BaseCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView() {
        return null;
    }
}
