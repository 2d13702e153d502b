package com.norlatix.core.runtime.pub;

import braneto.ui.Activity;

/**
 * Public base class for activities.
 */
public class BundleActivity extends Activity {
}
