/*
 * An activity with no members of its own; all behavior comes from BaseActivity.
 */
package com.norlatix.eid.ui;

import com.norlatix.common.base.pub.BaseActivity;

public class EidDetailsActivity extends BaseActivity {
}
