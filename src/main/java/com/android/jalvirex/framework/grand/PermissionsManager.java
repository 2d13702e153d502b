package com.android.jalvirex.framework.grand;

public class PermissionsManager {
}
