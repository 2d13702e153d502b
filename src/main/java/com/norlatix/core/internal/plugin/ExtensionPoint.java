package com.norlatix.core.internal.plugin;

import java.io.File;
import java.util.List;

/**
 * Extension point node parsed from an extension-point tag and exposed as a BundleIndex. Its
 * location, pluginId + "." + id, is the key under which Registry stores it. findManifest and
 * getManifests pass that location back to the same Registry to look up the extensions declared for
 * this point.
 */
public class ExtensionPoint extends Node implements com.norlatix.core.runtime.BundleIndex {
    private String pluginId;
    private String schema;
    private String id;
    private String name;

    protected ExtensionPoint(Registry registry) {
        super(registry);
    }

    @Override
    public String getDocumentName() {
        return pluginId;
    }

    @Override
    public com.norlatix.core.runtime.BundleManifest findManifest(String id) {
        // Registry returns a result only when id is a dotted full extension name and that
        // extension's point equals this location.
        return registry.findExtension(getLocation(), id);
    }

    @Override
    public String getRootPath() {
        return name == null ? "" : name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public List<com.norlatix.core.runtime.BundleManifest> getManifests() {
        // Null when no extension has been registered for this point.
        return registry.getExtensionsForPoint(getLocation());
    }

    void setId(String id) {
        this.id = id;
    }

    @Override
    public String getEncoding() {
        // Platform separator characters in the schema path are turned into '/' so the value has
        // one form on every platform.
        return schema == null ? "" : schema.replace(File.separatorChar, '/');
    }

    @Override
    public String toString() {
        return getLocation();
    }

    @Override
    public String getLocation() {
        return pluginId + "." + id;
    }

    @Override
    public String getSource() {
        return id;
    }
}
