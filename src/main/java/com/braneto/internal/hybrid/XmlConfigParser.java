package com.braneto.internal.hybrid;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

/**
 * Reads the built-in config from an xml resource:
 * {@code <feature name=".."><param name=".." value=".."/></feature>} and
 * {@code <permission uri=".."/>} elements.
 */
public class XmlConfigParser implements ConfigParser {
    /**
     * Looked up by name at runtime, so the xml resource must keep exactly this name.
     */
    private static final String DEFAULT_CONFIG_NAME = "norlatix_sdk_hybrid_config";

    private final XmlResourceParser parser;

    private XmlConfigParser(XmlResourceParser parser) {
        this.parser = parser;
    }

    public static XmlConfigParser create(Context context) throws HybridException {
        int resId = context.getResources().getIdentifier(DEFAULT_CONFIG_NAME, "xml", context.getPackageName());
        // getIdentifier returns 0 when no resource of that name and type exists.
        if (resId == 0) {
            throw new HybridException(201, "config not found: " + DEFAULT_CONFIG_NAME);
        }
        return createFromResId(context, resId);
    }

    /**
     * Each parser reads once: parse closes it.
     */
    public static XmlConfigParser createFromResId(Context context, int resId) {
        return new XmlConfigParser(context.getResources().getXml(resId));
    }

    @Override
    public Config parse(Map<String, String> params) throws HybridException {
        Config config = new Config();
        Feature feature = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("feature".equals(tag)) {
                        feature = new Feature();
                        // A missing name attribute stores the feature under a null key.
                        feature.setName(parser.getAttributeValue(null, "name"));
                        if (params != null) {
                            feature.getParams().putAll(params);
                        }
                        config.addFeature(feature);
                    } else if ("param".equals(tag) && feature != null) {
                        feature.setParam(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    } else if ("permission".equals(tag)) {
                        // Permission elements count wherever they appear in the document.
                        config.addPermission(parser.getAttributeValue(null, "uri"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    // After a feature closes, following params no longer attach to it.
                    feature = null;
                }
            }
        } catch (Exception e) {
            // Any read error is wrapped as code 201.
            throw new HybridException(201, "cannot parse config: " + e.getMessage());
        } finally {
            // Closed on failure too, so the resource is not held after parse.
            parser.close();
        }
        return config;
    }
}
