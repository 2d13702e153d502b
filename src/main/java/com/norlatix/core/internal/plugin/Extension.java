package com.norlatix.core.internal.plugin;

import com.norlatix.core.runtime.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension node parsed from an extension tag and exposed as a BundleManifest. The symbolic name
 * is the plugin id, the version is the full name pluginId + "." + id, the description is the bare
 * id, and the entry point is the full name of the point it extends. Registry keys extensions by
 * getVersion and groups them by getEntryPoint, and the node's children are the ConfigElements
 * nested in the tag.
 */
public class Extension extends Node implements com.norlatix.core.runtime.BundleManifest {
    private String pluginId;
    private String point;
    private String id;
    private String name;

    protected Extension(Registry registry) {
        super(registry);
    }

    @Override
    public String getSymbolicName() {
        return pluginId;
    }

    @Override
    public String getVersion() {
        // With plugin id "a.b" and id "c" this gives "a.b.c"; a missing id shows up as "null".
        return pluginId + "." + id;
    }

    @Override
    public String getActivatorClass() {
        return name == null ? "" : name;
    }

    @Override
    public String getDescription() {
        return id;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public List<XmlElement> getElements() {
        List<XmlElement> results = new ArrayList<>();
        for (Node node : getChildNodes()) {
            results.add((XmlElement) node);
        }

        return results;
    }

    @Override
    public String getEntryPoint() {
        return point;
    }

    @Override
    public String toString() {
        return getVersion() + " -> " + getEntryPoint();
    }

    void setPoint(String point) {
        this.point = point;
    }

    void setId(String id) {
        this.id = id;
    }
}
