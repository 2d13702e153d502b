package com.norlatix.sdk.common.ui;

import com.norlatix.sdk.common.base.BaseActivity;

/**
 * activity with translucent status window.
 */
public class TranslucentStatusActivity extends BaseActivity {
}
