/*
 * Element node for each XML element nested inside an extension, holding its tag name, its joined
 * text and its attributes in first-seen order. Parent and children come from the Node links set by
 * the parser. getManifest climbs those links to the enclosing Extension, and getTagText returns
 * that extension's plugin id. findAttributeNode reads an attribute value as a class name and
 * instantiates that class reflectively.
 */
package com.norlatix.core.internal.plugin;

import android.text.TextUtils;

import com.norlatix.core.runtime.XmlElement;
import com.norlatix.core.runtime.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConfigElement extends Node implements XmlElement {
    private String name;
    private String value;

    private final HashMap<String, String> attributes = new HashMap<>();
    /**
     * Keeps attribute names in insertion order, which the HashMap does not; getAttributeNames
     * exposes it read-only.
     */
    private final ArrayList<String> attributeNames = new ArrayList<>();

    protected ConfigElement(Registry registry) {
        super(registry);
    }

    /**
     * Only the first value for a name is kept, so a repeated name neither overwrites the value nor
     * appears twice in the name list.
     */
    void addAttribute(String localName, String value) {
        if (!attributes.containsKey(localName)) {
            attributes.put(localName, value);
            attributeNames.add(localName);
        }
    }

    @Override
    public XmlNode findAttributeNode(String localName) {
        String name = attributes.get(localName);
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // keep the part before ':'
        int sep = name.indexOf(':');
        if (sep != -1) {
            name = name.substring(0, sep).trim();
        }

        // keep the part after '/'
        sep = name.indexOf('/');
        if (sep != -1) {
            name = name.substring(sep + 1).trim();
        }

        // For a value "ns/com.example.Widget:extra", the ':' cut leaves "ns/com.example.Widget"
        // and the '/' cut then leaves "com.example.Widget".
        String className = name;
        try {
            // A missing class, a class that cannot be instantiated through a no-argument
            // constructor, or one that is not an XmlNode all end in null.
            Class<?> cls = Class.forName(className);
            // the class must implement XmlNode
            return (XmlNode) cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    void appendValue(String value) {
        // SAX can deliver one run of text in several characters calls, so the pieces are joined
        // rather than replaced.
        if (this.value == null) {
            this.value = value;
        } else {
            this.value += value;
        }
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public List<XmlElement> getChildren() {
        List<XmlElement> result = new ArrayList<>();
        // Each child is cast to XmlElement, so every child node must be one; the parser only
        // attaches ConfigElements here.
        for (Node node : getChildNodes()) {
            result.add((XmlElement) node);
        }

        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getParent() {
        return getParentNode();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<String> getAttributeNames() {
        return Collections.unmodifiableList(attributeNames);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public com.norlatix.core.runtime.BundleManifest getManifest() {
        Node parent = this;
        // Returns null when no ancestor is an Extension.
        while ((parent = parent.getParentNode()) != null) {
            if (parent instanceof Extension) {
                return (Extension) parent;
            }
        }

        return null;
    }

    @Override
    public List<XmlElement> findChildren(String key) {
        List<XmlElement> result = new ArrayList<>();
        for (Node node : getChildNodes()) {
            XmlElement element = (XmlElement) node;
            if (TextUtils.equals(element.getName(), key)) {
                result.add(element);
            }
        }

        return result;
    }

    @Override
    public String getTagText() {
        com.norlatix.core.runtime.BundleManifest manifest = getManifest();
        return manifest != null ? manifest.getSymbolicName() : null;
    }
}
