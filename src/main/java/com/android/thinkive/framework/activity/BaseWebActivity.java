package com.android.thinkive.framework.activity;

public class BaseWebActivity {
}
