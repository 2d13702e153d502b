/*
 * Hosts the card list screen. It sets the start and end padding of the window content from
 * dimension resources and keeps the current top and bottom padding. The padding is applied on
 * creation and again on each configuration change, so values that differ per configuration are
 * picked up.
 */
package com.norlatix.cardlist.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.cardlist.R;
import com.norlatix.common.base.pub.BaseActivity;

public class CardListActivity extends BaseActivity {

  private void applyContentPadding() {
    View content = findViewById(android.R.id.content);
    int paddingStart = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_start);
    int paddingEnd = getResources().getDimensionPixelSize(R.dimen.norlatix_content_padding_end);
    // Only the horizontal padding changes; the top and bottom values are passed back unchanged.
    content.setPadding(paddingStart, content.getPaddingTop(), paddingEnd, content.getPaddingBottom());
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
