package com.android.thinkive.framework.fragment;

public class BaseWebFragment {
}
