package com.android.jalvirex.framework.network;

public enum CacheType {
}
