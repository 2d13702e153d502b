package com.android.jalvirex.framework.compatible;

public interface CallBack {
}
