/*
 * Declares an activity with no behaviour beyond what BaseActivity provides.
 */
package com.norlatix.eid.ui;

import com.norlatix.common.base.pub.BaseActivity;

public class EidDownActivity extends BaseActivity {
}
