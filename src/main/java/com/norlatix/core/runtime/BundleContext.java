/*
 * Abstract handle exposing a RuntimeBundle and an active flag; BundleActivator's start and stop
 * receive one.
 */
package com.norlatix.core.runtime;

public abstract class BundleContext {

    public abstract RuntimeBundle getBundle();

    public abstract boolean isActive();
}
