/*
 * Interface for an element in a tree: all children or those with a given name, attribute values,
 * names and nodes, text, value, the owning manifest and an Object-typed parent.
 */
package com.norlatix.core.runtime;

import java.util.List;

public interface XmlElement {

    String getTagText();

    List<XmlElement> findChildren(String name);

    XmlNode findAttributeNode(String name);

    BundleManifest getManifest();

    String getAttribute(String name);

    List<XmlElement> getChildren();

    String getName();

    Object getParent();

    String getValue();

    List<String> getAttributeNames();
}
