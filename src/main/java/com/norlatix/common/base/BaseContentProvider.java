/*
 * Content provider that owns one TaskManager per instance and hands it out typed as TaskRegistry.
 */
package com.norlatix.common.base;

import com.norlatix.core.runtime.BundleContentProvider;

/**
 * Content provider based on {@link TaskManager}.
 */
public abstract class BaseContentProvider extends BundleContentProvider {

    private final TaskManager delegate = new TaskManager();

    public TaskRegistry getDelegate() {
        return delegate;
    }

}
