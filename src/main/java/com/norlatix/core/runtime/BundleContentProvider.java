package com.norlatix.core.runtime;

import android.content.ContentProvider;

/**
 * Base of the content providers that a bundle declares.
 */
public abstract class BundleContentProvider extends ContentProvider {
}
