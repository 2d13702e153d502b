/*
 * SAX handler that turns one plugin XML document into a tree of Bundle, ExtensionPoint, Extension
 * and ConfigElement nodes and hands the finished Bundle to the Registry. Two stacks move in step:
 * states records what each open element means, and nodes holds the tree node being built. Each
 * startElement pushes one state and the matching endElement pops it, while a node is pushed and
 * popped only for elements that produced one. Only a root plugin element is read; inside it
 * extension-point and extension tags are parsed, and everything nested in an extension becomes
 * ConfigElements.
 */
package com.norlatix.core.internal.plugin;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PluginParser extends DefaultHandler {
    /**
     * Shared by all parser instances and created by the first constructor call.
     */
    private static SAXParserFactory parserFactory;

    private static final String PLUGIN_TAG = "plugin";
    private static final String ID_ATTR = "id";
    private static final String NAME_ATTR = "name";

    private static final String EXTENSION_POINT_TAG = "extension-point";
    private static final String POINT_NAME_ATTR = "name";
    private static final String POINT_ID_ATTR = "id";
    private static final String SCHEMA_ATTR = "schema";

    private static final String EXTENSION_TAG = "extension";
    private static final String EXTENSION_NAME_ATTR = "name";
    private static final String EXTENSION_ID_ATTR = "id";
    private static final String POINT_ATTR = "point";

    /**
     * Marks an element whose whole subtree is skipped; it has no node on the nodes stack.
     */
    private static final int STATE_IGNORED = 0;

    // document state
    private static final int STATE_DOCUMENT = 1;
    // plugin state
    private static final int STATE_PLUGIN = 2;
    // extension point state
    private static final int STATE_EXTENSION_POINT = 5;
    // extension state
    private static final int STATE_EXTENSION = 6;
    // element, deep element
    private static final int STATE_ELEMENT = 10;

    /**
     * Its location is the default plugin id for short ids and the prefix for short point names.
     */
    private final com.norlatix.core.runtime.RuntimeBundle bundle;
    /**
     * One entry per open element, with STATE_DOCUMENT at the bottom once the document has started.
     */
    private final Stack<Integer> states = new Stack<>();
    /**
     * Bottom entry is the Bundle for the plugin element; above it are the extension or extension
     * point and any nested config elements.
     */
    private final Stack<Node> nodes = new Stack<>();
    private final Registry registry;

    public PluginParser(Registry registry, com.norlatix.core.runtime.RuntimeBundle bundle) {
        this.registry = registry;
        this.bundle = bundle;
        // Namespace awareness makes SAX fill localName, which every tag check in this handler
        // uses.
        if (parserFactory == null) {
            parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
        }
    }

    private void startKnownElement(String name, Attributes attributes) {
        if (name.equals(EXTENSION_POINT_TAG)) {
            // <extension-point>
            states.push(STATE_EXTENSION_POINT);
            // A null result means the tag lacks a required attribute; the state is then swapped to
            // STATE_IGNORED so its subtree is skipped and its end tag pops a state without popping
            // a node.
            Node node = createExtensionPoint(name, attributes);
            if (node != null) {
                // This runs only in STATE_PLUGIN, so the node on top is the Bundle.
                Node parent = nodes.peek();
                parent.addChild(node);
                node.setParent(parent);
                nodes.push(node);
            } else {
                states.pop();
                states.push(STATE_IGNORED);
            }
        } else if (name.equals(EXTENSION_TAG)) {
            // <extension>
            states.push(STATE_EXTENSION);
            Node node = createExtension(name, attributes);
            if (node != null) {
                // As with extension points, this runs only in STATE_PLUGIN, so the parent is the
                // Bundle.
                Node parent = nodes.peek();
                parent.addChild(node);
                node.setParent(parent);
                nodes.push(node);
            } else {
                states.pop();
                states.push(STATE_IGNORED);
            }
        } else {
            // ignored
            states.push(STATE_IGNORED);
        }
    }

    private void startConfigElement(String name, Attributes attributes) {
        // Config elements are never rejected, so a state and a node are always pushed together
        // here.
        states.push(STATE_ELEMENT);
        Node node = createConfigElement(name, attributes);
        Node parent = nodes.peek();
        parent.addChild(node);
        node.setParent(parent);
        nodes.push(node);
    }

    private void startPlugin(String name, Attributes attributes) {
        // A root element other than plugin makes the whole document ignored, and nothing is
        // registered.
        if (TextUtils.equals(name, PLUGIN_TAG)) {
            states.push(STATE_PLUGIN);
            // The Bundle has no parent node; it becomes the root of the tree.
            nodes.push(new Bundle(registry, bundle));
        } else {
            // ignored
            states.push(STATE_IGNORED);
        }
    }

    private ConfigElement createConfigElement(String name, Attributes attributes) {
        ConfigElement element = new ConfigElement(registry);
        element.setName(name);

        int length = attributes == null ? 0 : attributes.getLength();
        for (int i = 0; i < length; ++i) {
            String localName = attributes.getLocalName(i);
            // Values are trimmed and names taken without any namespace prefix, so "x:name" and
            // "name" land on the same attribute.
            String value = attributes.getValue(i).trim();
            element.addAttribute(localName, value);
        }

        return element;
    }

    private Extension createExtension(String name, Attributes attributes) {
        Extension extension = new Extension(registry);
        int length = attributes == null ? 0 : attributes.getLength();
        for (int i = 0; i < length; ++i) {
            String localName = attributes.getLocalName(i);
            String value = attributes.getValue(i).trim();
            if (localName.equals(NAME_ATTR)) {
                // internal name
                extension.setName(value);
            } else if (localName.equals(ID_ATTR)) {
                // plugin id & id
                // bundle.extension-id.id
                String pluginId;
                String id;
                // The id is split at its last dot: "a.b.c" gives plugin id "a.b" and id "c", while
                // a bare "c" takes the bundle location as plugin id.
                int index = value.lastIndexOf('.');
                if (index == -1) {
                    id = value;
                    pluginId = bundle.getLocation();
                } else {
                    id = value.substring(index + 1);
                    pluginId = value.substring(0, index);
                }

                extension.setId(id);
                extension.setPluginId(pluginId);
            } else if (localName.equals(POINT_ATTR)) {
                // point full name
                if (value.lastIndexOf('.') == -1) {
                    // bundle.point-id
                    value = bundle.getLocation() + "." + value;
                }

                // The point is stored as given when it already contains a dot, otherwise prefixed,
                // so "p" becomes location + ".p".
                extension.setPoint(value);
            }
        }

        // An extension without a point is rejected. An empty plugin id, as from an id of ".c",
        // falls back to the bundle location, while a missing id attribute leaves the id null.
        if (TextUtils.isEmpty(extension.getEntryPoint())) {
            return null;
        } else if (TextUtils.isEmpty(extension.getSymbolicName())) {
            extension.setPluginId(bundle.getLocation());
        }

        return extension;
    }

    private ExtensionPoint createExtensionPoint(String name, Attributes attributes) {
        ExtensionPoint extensionPoint = new ExtensionPoint(registry);
        int length = attributes == null ? 0 : attributes.getLength();
        for (int i = 0; i < length; ++i) {
            String localName = attributes.getLocalName(i);
            String value = attributes.getValue(i).trim();
            if (localName.equals(NAME_ATTR)) {
                // name
                extensionPoint.setName(value);
            } else if (localName.equals(ID_ATTR)) {
                // plugin id & id
                // bundle.extension-point-id.id
                String pluginId;
                String id;
                int index = value.lastIndexOf('.');
                if (index == -1) {
                    id = value;
                    pluginId = bundle.getLocation();
                } else {
                    id = value.substring(index + 1);
                    pluginId = value.substring(0, index);
                }

                extensionPoint.setId(id);
                extensionPoint.setPluginId(pluginId);
            } else if (localName.equals(SCHEMA_ATTR)) {
                extensionPoint.setSchema(value);
            }
        }

        // Both a non-empty id and a non-empty name are required; without either the extension
        // point is rejected.
        if (TextUtils.isEmpty(extensionPoint.getSource())
                || TextUtils.isEmpty(extensionPoint.getRootPath())) {
            return null;
        } else if (TextUtils.isEmpty(extensionPoint.getDocumentName())) {
            // no plugin id given, use the bundle's
            extensionPoint.setPluginId(bundle.getLocation());
        }

        return extensionPoint;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is kept only inside config elements, and whitespace between nested tags there is
        // appended to the value as well.
        switch (states.peek()) {
            case STATE_ELEMENT: {
                ConfigElement element = (ConfigElement) nodes.peek();
                element.appendValue(new String(ch, start, length));
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        int state = states.peek();
        switch (state) {
            case STATE_IGNORED: {
                states.pop();
            }
            break;

            case STATE_DOCUMENT:
                // Only reachable if an end tag arrives with no element open, which a well-formed
                // document does not produce.
                throw new IllegalStateException();

            case STATE_PLUGIN: {
                // Because every child element pushed its own state, STATE_PLUGIN is on top only at
                // the closing plugin tag.
                if (localName.equals(PLUGIN_TAG)) {
                    states.pop();
                    Bundle bundle = (Bundle) nodes.pop();
                    // Registration waits until the plugin tag closes, so all extensions and
                    // extension points are already attached to the Bundle.
                    registry.registerBundle(bundle);
                }
            }
            break;

            case STATE_EXTENSION_POINT: {
                if (localName.equals(EXTENSION_POINT_TAG)) {
                    states.pop();
                    nodes.pop();
                }
            }
            break;

            case STATE_EXTENSION: {
                if (localName.equals(EXTENSION_TAG)) {
                    states.pop();
                    nodes.pop();
                }
            }
            break;

            // deep element
            case STATE_ELEMENT: {
                // Every config element pushed both a state and a node, so both are popped
                // together.
                states.pop();
                nodes.pop();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void startDocument() {
        states.push(STATE_DOCUMENT);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        int state = states.peek();
        switch (state) {
            case STATE_DOCUMENT: {
                startPlugin(localName, attributes);
            }
            break;

            // extension-point
            case STATE_EXTENSION_POINT:
                // Children of an extension point are not parsed; they get an ignored state.
                ignoreElement(localName);
                break;

            // extension-point or extension inside plugin
            case STATE_PLUGIN:
                startKnownElement(localName, attributes);
                break;

            case STATE_EXTENSION:
            case STATE_ELEMENT: {
                startConfigElement(localName, attributes);
            }
            break;

            default:
                // Covers STATE_IGNORED, so every descendant of an ignored element is ignored too.
                states.push(STATE_IGNORED);
                break;
        }
    }

    private void ignoreElement(String localName) {
        // 0 is the value of STATE_IGNORED.
        states.push(0);
    }

    // external entities are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every entity resolves to an empty reader, so any entity reference contributes no
        // content.
        return new InputSource(new StringReader(""));
    }

    /**
     * Errors are printed and swallowed, so the caller gets no signal; a Bundle is registered only
     * if its closing plugin tag was reached before the failure.
     */
    public void parse(InputStream inputStream) {
        try {
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(new InputSource(inputStream), this);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }
}
