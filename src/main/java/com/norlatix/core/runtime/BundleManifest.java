/*
 * Getter-only manifest interface: symbolic name, version, activator class, entry point,
 * description and a list of XmlElement items.
 */
package com.norlatix.core.runtime;

import java.util.List;

public interface BundleManifest {

    String getDescription();

    String getEntryPoint();

    String getActivatorClass();

    String getSymbolicName();

    List<XmlElement> getElements();

    String getVersion();
}
