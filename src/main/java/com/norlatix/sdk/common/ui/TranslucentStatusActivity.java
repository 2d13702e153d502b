package com.norlatix.sdk.common.ui;

import com.norlatix.common.base.pub.BaseActivity;

/**
 * activity with translucent status window.
 */
public class TranslucentStatusActivity extends BaseActivity {
}
