/*
 * Inherits all of BundleActivator's behavior unchanged; BuildConfig.BUNDLE_ACTIVATOR holds this
 * class's name.
 */
package com.norlatix.counter;

import com.norlatix.core.runtime.BundleActivator;

public class Activator extends BundleActivator {
}
