package com.norlatix.common;

import com.norlatix.core.runtime.BundleActivator;

/**
 * {@link BundleActivator} of this bundle.
 */
public class Activator extends BundleActivator {
}
