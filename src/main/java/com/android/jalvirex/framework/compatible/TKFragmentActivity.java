package com.android.jalvirex.framework.compatible;

public class TKFragmentActivity {
}
