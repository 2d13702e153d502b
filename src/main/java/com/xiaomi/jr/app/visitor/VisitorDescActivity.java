package com.xiaomi.jr.app.visitor;

import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.jr.app.R;

/**
 * Tells what the visitor mode offers.
 */
public class VisitorDescActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no view.
        setContentView(R.layout.activity_visitor_desc);
        ((TextView) findViewById(R.id.visitor_desc)).setText(R.string.visitor_mode_desc);
    }
}
