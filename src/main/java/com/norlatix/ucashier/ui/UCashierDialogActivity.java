/*
 * Hosts cashier content as a bottom-aligned window that wraps its content height. It initialises
 * Client on create and reapplies the layout on orientation and screen-layout changes.
 */
package com.norlatix.ucashier.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.sdk.common.data.Client;

public class UCashierDialogActivity extends BaseActivity {

    private void applyWindowLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        // Client is initialised with the application context before the window layout is applied.
        Client.init(getApplicationContext());

        applyWindowLayout();
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // Orientation changes reapply the same height and gravity after the base handling.
        applyWindowLayout();
    }

    @Override
    protected void onScreenLayoutChanged(Configuration newConfig) {
        super.onScreenLayoutChanged(newConfig);
        applyWindowLayout();
    }
}
