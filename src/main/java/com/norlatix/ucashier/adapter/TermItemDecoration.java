/*
 * Sets the gaps of a grid whose column count is given as spacing. Space between columns is split
 * evenly, and every row after the first gets a top gap, all taken from one dimension resource.
 */
package com.norlatix.ucashier.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.ucashier.R;

public class TermItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used as the number of columns in every calculation below, not as a pixel size.
     */
    private final int spacing;

    public TermItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        Resources res = view.getContext().getResources();
        // The same size is used for the gap between columns and for the gap between rows.
        int verticalSpacing = res.getDimensionPixelSize(R.dimen.ucashier_paytype_term_term_item_margin);

        // The index among the RecyclerView's child views that are currently attached.
        int position = parent.indexOfChild(view);
        int column = position % spacing;

        // With 2 columns and a margin m, item 0 gets left 0 and right m/2, item 1 gets left m/2
        // and right 0, so the gap between them is m. Item 2 is in column 0 of the second row, so
        // it also gets top m.
        outRect.set(column * verticalSpacing / spacing,
                position / spacing > 0 ? verticalSpacing : 0,
                (int) (verticalSpacing * (1.0f - (column + 1) * 1.0f / spacing)),
                0);
    }

}
