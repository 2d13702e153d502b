package com.norlatix.ucashier.ui;

import com.norlatix.sdk.common.ui.TranslucentStatusActivity;

/**
 * 收银台通用容器Activity
 */
public class UCashierCommonActivity extends TranslucentStatusActivity {
}
