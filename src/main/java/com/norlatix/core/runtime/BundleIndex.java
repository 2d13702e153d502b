/*
 * Getter-only interface over a list of BundleManifest entries, with lookup by bundle name plus the
 * document's name, encoding, location, root path and source.
 */
package com.norlatix.core.runtime;

import java.util.List;

public interface BundleIndex {

    String getDocumentName();

    BundleManifest findManifest(String bundleName);

    String getEncoding();

    String getLocation();

    String getRootPath();

    List<BundleManifest> getManifests();

    String getSource();
}
