package com.norlatix.ucashier.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.norlatix.sdk.common.data.Client;
import com.norlatix.sdk.common.ui.TranslucentStatusActivity;

public class CounterActivity extends TranslucentStatusActivity {
    private static final String TAG_PAGE = "ucashierPage";

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        // The client is initialised with the application context before the normal create flow
        // runs.
        Client.init(getApplicationContext());
    }

    /**
     * The cashier page is a framework fragment, which the step stack does not hold: it is added
     * to the content here on a fresh start, and the framework brings it back on recreation.
     */
    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(getContainerResId(), Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT),
                            getIntent().getBundleExtra(KEY_FRAGMENT_ARGUMENTS)), TAG_PAGE)
                    .commit();
        }
    }

    @Override
    protected void doBackPressed() {
        Fragment page = getFragmentManager().findFragmentByTag(TAG_PAGE);
        if (page instanceof BaseUCashierFragment) {
            ((BaseUCashierFragment) page).doBackPressed();
        } else {
            super.doBackPressed();
        }
    }
}
