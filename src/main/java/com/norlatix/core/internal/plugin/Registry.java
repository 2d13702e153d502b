/*
 * Holds what the parser produced across plugin documents: extensions keyed by full name (plugin id
 * + "." + id), extension points keyed by location, and per-point lists of extensions. PluginParser
 * fills it through registerBundle when a plugin tag closes. The public lookups accept only dotted
 * names and return null for anything else. For any full name the first registration wins and later
 * duplicates are dropped.
 */
package com.norlatix.core.internal.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Registry {
    private final HashMap<String, Extension> extensions = new HashMap<>();
    private final HashMap<String, ExtensionPoint> extensionPoints = new HashMap<>();
    /**
     * Keyed by each extension's point string and kept in registration order; an extension can be
     * listed under a point that no registered ExtensionPoint has.
     */
    private final HashMap<String, ArrayList<com.norlatix.core.runtime.BundleManifest>>
            extensionsByPoint =
                    new HashMap<>();

    private boolean isQualifiedName(String name) {
        if (name == null) {
            return false;
        }

        // "a.b" passes and "ab" fails.
        return name.lastIndexOf('.') != -1;
    }

    void registerBundle(Bundle bundle) {
        // Only direct children of the Bundle are registered; ConfigElements below them stay in the
        // tree.
        for (Node node : bundle.getChildNodes()) {
            if (node instanceof Extension) {
                registerExtension((Extension) node);
            } else if (node instanceof ExtensionPoint) {
                registerExtensionPoint((ExtensionPoint) node);
            }
        }
    }

    public com.norlatix.core.runtime.BundleIndex getExtensionPoint(String fullName) {
        if (!isQualifiedName(fullName)) {
            return null;
        }

        return extensionPoints.get(fullName);
    }

    // the extensionPoint must be full qualified name
    public List<com.norlatix.core.runtime.BundleManifest> getExtensionsForPoint(
            String extensionPoint) {
        if (!isQualifiedName(extensionPoint)) {
            return null;
        }

        // An unknown point gives null even if extensions name it, and a known point with no
        // extensions also gives null.
        if (!extensionPoints.containsKey(extensionPoint)) {
            return null;
        }

        ArrayList<com.norlatix.core.runtime.BundleManifest> result =
                extensionsByPoint.get(extensionPoint);
        return result == null ? null : Collections.unmodifiableList(result);
    }

    private void registerExtension(Extension extension) {
        String version = extension.getVersion();
        // A duplicate full name is dropped entirely, so it is not added to any point list either.
        if (extensions.containsKey(version)) {
            return;
        }

        extensions.put(version, extension);

        // register to point.
        String point = extension.getEntryPoint();
        ArrayList<com.norlatix.core.runtime.BundleManifest> es = extensionsByPoint.get(point);
        if (es == null) {
            es = new ArrayList<>();
            extensionsByPoint.put(point, es);
        }

        es.add(extension);
    }

    private void registerExtensionPoint(ExtensionPoint extensionPoint) {
        String location = extensionPoint.getLocation();
        if (extensionPoints.containsKey(location)) {
            return;
        }

        extensionPoints.put(location, extensionPoint);
    }

    public com.norlatix.core.runtime.BundleManifest getExtension(String fullName) {
        if (!isQualifiedName(fullName)) {
            return null;
        }

        return extensions.get(fullName);
    }

    public com.norlatix.core.runtime.BundleManifest findExtension(String point, String id) {
        if (!isQualifiedName(point)) {
            return null;
        }

        if (!isQualifiedName(id)) {
            return null;
        }

        // The id is the extension's full name; for example findExtension("p.x", "a.b.c") returns
        // extension "a.b.c" only when its entry point is "p.x".
        com.norlatix.core.runtime.BundleManifest extension = extensions.get(id);
        if (extension != null && TextUtils.equals(point, extension.getEntryPoint())) {
            return extension;
        }

        return null;
    }
}
