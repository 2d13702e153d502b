/*
 * Plain BaseActivity subclass with no code of its own.
 */
package com.norlatix.common.ui.pub;

import com.norlatix.common.base.pub.BaseActivity;

public class TranslucentStatusActivity extends BaseActivity {
}
