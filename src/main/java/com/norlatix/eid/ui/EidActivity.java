/*
 * An activity that, on creation and after the base setup, creates and stores a session through
 * SessionUtils only when it has none yet.
 */
package com.norlatix.eid.ui;

import android.os.Bundle;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.data.SessionUtils;

public class EidActivity extends BaseActivity {
    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        if (!this.hasSession()) {
            this.updateSession(SessionUtils.create(this));
        }
    }
}
