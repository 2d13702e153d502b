/*
 * Maps a wallet card to a view type and builds the matching row view in code, wrapped in a sub
 * holder. WalletPayTypeListAdapter calls getViewType for each row and then createViewHolder with
 * the result.
 */
package com.norlatix.ucashier.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.norlatix.ucashier.component.WalletPayTypeBalance;
import com.norlatix.ucashier.component.WalletPayTypeBind;
import com.norlatix.ucashier.component.WalletPayTypeFast;
import com.norlatix.ucashier.data.WalletCard;

public class WalletPayTypeViewFactory {
    private final Context context;

    public WalletPayTypeViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Checks run in order and the first match wins. A card with isSelected set gets 10 even if it
     * passes later checks, and a card that passes none gets -1.
     */
    int getViewType(WalletCard odlItem) {
        if (odlItem.isSelected()) {
            return 10;
        }

        if (odlItem.isTypeZero()) {
            return 0;
        }

        if (odlItem.isTypeOne()) {
            return 1;
        }

        if (!TextUtils.isEmpty(odlItem.getBindId())) {
            return 2;
        }

        return -1;
    }

    BaseSubViewHolder<WalletCard> createViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        // Only types 2 and 1 have their own views; every other value, such as 0, 10 or -1, gets
        // the last view.
        if (viewType == 2) {
            WalletPayTypeFast itemView = new WalletPayTypeFast(context);
            BaseSubViewHolder<WalletCard> holder =
                    new BaseSubViewHolder<>(itemView);

            return holder;
        }

        if (viewType == 1) {
            WalletPayTypeBalance itemView = new WalletPayTypeBalance(context);
            BaseSubViewHolder<WalletCard> holder =
                    new BaseSubViewHolder<>(itemView);

            return holder;
        }

        WalletPayTypeBind itemView = new WalletPayTypeBind(context);
        BaseSubViewHolder<WalletCard> holder =
                new BaseSubViewHolder<>(itemView);

        return holder;
    }
}
