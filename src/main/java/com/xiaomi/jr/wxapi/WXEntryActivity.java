/*
 * Empty subclass in the wxapi package that takes all its WeChat entry behaviour from
 * WXEntryActivityImpl.
 */
package com.xiaomi.jr.wxapi;

import com.xiaomi.jr.weixin.WXEntryActivityImpl;

public class WXEntryActivity extends WXEntryActivityImpl {
}
