package com.norlatix.core.internal;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The host application as the framework sees it.
 */
public class ApplicationWrapper extends ContextWrapper {

    private final Application application;

    public ApplicationWrapper(Application application) {
        super(application);
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public Context getApplicationContext() {
        // Returns the application itself, so callers get the Application rather than this wrapper
        // or its base context.
        return application;
    }
}
