/*
 * Plain BaseActivity subclass that adds no behavior of its own.
 */
package com.norlatix.common.ui.pub;

import com.norlatix.common.base.pub.BaseActivity;

public class CommonActivity extends BaseActivity {
}
