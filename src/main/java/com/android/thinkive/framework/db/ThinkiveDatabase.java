package com.android.thinkive.framework.db;

public class ThinkiveDatabase {
}
