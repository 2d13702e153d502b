package com.android.thinkive.framework.view;

public class BaseWebViewLinearlayout {
}
