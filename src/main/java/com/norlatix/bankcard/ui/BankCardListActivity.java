/*
 * Hosts the bank card list and behaves exactly as CommonActivity, adding nothing.
 */
package com.norlatix.bankcard.ui;

import com.norlatix.common.ui.pub.CommonActivity;

public class BankCardListActivity extends CommonActivity {
}
