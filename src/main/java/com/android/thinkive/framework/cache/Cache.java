package com.android.thinkive.framework.cache;

public class Cache {
}
