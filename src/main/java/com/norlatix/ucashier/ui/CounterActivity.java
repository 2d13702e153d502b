package com.norlatix.ucashier.ui;

import android.os.Bundle;

import com.norlatix.sdk.common.data.Client;
import com.norlatix.sdk.common.ui.TranslucentStatusActivity;

public class CounterActivity extends TranslucentStatusActivity {
    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);

        // The client is initialised with the application context before the normal create flow
        // runs.
        Client.init(getApplicationContext());
    }

}
