/*
 * Empty subclass of BundleActivator; all its behavior comes from the base class.
 */
package com.norlatix.tsm;

import com.norlatix.core.runtime.BundleActivator;

public class Activator extends BundleActivator {
}
