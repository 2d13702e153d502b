/*
 * A distinct FileProvider subclass that adds no behavior of its own.
 */
package com.android.thinkive.framework;

import androidx.core.content.FileProvider;

public class TKBaseFileProvider extends FileProvider {
}
