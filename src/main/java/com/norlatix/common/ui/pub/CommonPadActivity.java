/*
 * Activity that sets the start and end padding of the content root from dimension resources and
 * keeps its top and bottom padding. The padding is applied after the base handleCreate and again
 * on each configuration change the activity handles itself, so dimensions that vary by
 * configuration are read again.
 */
package com.norlatix.common.ui.pub;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.common.R;
import com.norlatix.common.base.pub.BaseActivity;

public class CommonPadActivity extends BaseActivity {

    private void applyContentPadding() {
        View contentView = findViewById(android.R.id.content);
        int startPadding = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_start);
        int endPadding = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_end);
        // setPadding takes left and right, so the start dimension always goes on the left, even in
        // right-to-left layouts.
        contentView.setPadding(startPadding, contentView.getPaddingTop(), endPadding,
                contentView.getPaddingBottom());
    }

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        applyContentPadding();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyContentPadding();
    }
}
