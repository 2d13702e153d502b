package com.android.thinkive.framework.keyboard;

public class KeyboardTools {
}
