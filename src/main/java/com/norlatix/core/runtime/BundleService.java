/*
 * Adds nothing to Service, so subclasses must still implement its abstract onBind.
 */
package com.norlatix.core.runtime;

import android.app.Service;

public abstract class BundleService extends Service {
}
