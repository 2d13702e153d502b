package com.android.thinkive.framework.keyboard;

public class KeyboardManager {
}
