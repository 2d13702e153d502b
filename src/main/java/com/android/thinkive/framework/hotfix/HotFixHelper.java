package com.android.thinkive.framework.hotfix;

public class HotFixHelper {
}
