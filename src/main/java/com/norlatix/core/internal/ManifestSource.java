/*
 * Lets bundle descriptors come from any source that can open them by bundle name.
 */
package com.norlatix.core.internal;

import java.io.IOException;
import java.io.InputStream;

public interface ManifestSource {

    public InputStream openManifest(String bundleName) throws IOException;

    public InputStream openPluginXml(String bundleName) throws IOException;

}
