/*
 * Activity that calls NotchUtils.enableNotchScreen in doPreCreate, after the base doPreCreate has
 * run.
 */
package com.norlatix.common.ui.pub;

import android.os.Bundle;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.util.NotchUtils;

public class FullScreenActivity extends BaseActivity {

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        NotchUtils.enableNotchScreen(this);
    }
}
