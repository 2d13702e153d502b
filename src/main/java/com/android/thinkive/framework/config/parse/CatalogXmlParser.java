/*
 * Loads the tk_catalog_config xml resource into an insertion-ordered map of CatalogBean entries.
 * Each entry is keyed by its enclosing catalog name and its own name, joined with a bar, and
 * getCatelogBean rebuilds that key to look entries up. parseXml must run first, since lookups
 * before it find nothing.
 */
package com.android.thinkive.framework.config.parse;

import com.android.jalvirex.framework.config.parse.IParse;

import android.content.Context;

import com.android.jalvirex.framework.config.CatalogBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CatalogXmlParser implements IParse {

    private final static String CONFIG_FILE_NAME = "tk_catalog_config";

    private Context mContext;

    /**
     * Key example: an item named url inside a catalog named trade is stored as "trade|url"; a
     * repeated key replaces the earlier bean.
     */
    private LinkedHashMap<String, CatalogBean> itemHashMaps = new LinkedHashMap<String, CatalogBean>();

    public CatalogXmlParser(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when no item matched; a null part becomes the text "null" in the key.
     */
    public CatalogBean getCatelogBean(String key1, String key2) {
        return itemHashMaps.get(key1 + "|" + key2);
    }

    @Override
    public void parseXml(String xmlName) {
        int configId = ResourceUtil.getResourceID(mContext, "xml", CONFIG_FILE_NAME);
        // A non-positive id is treated as a missing resource: the method logs and returns, leaving
        // the map unchanged.
        if (configId <= 0) {
            Log.d("配置文件：\"" + CONFIG_FILE_NAME + "\"，找不到。");
            return;
        }

        XmlPullParser xmlParser = mContext.getResources().getXml(configId);

        CatalogBean catalogBean = null;
        // Starts empty, so an item that comes before any catalog tag is stored under "|name".
        String catalogName = "";

        try {
            int eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = xmlParser.getName();

                        switch (tagName) {
                            case "root":
                                break;

                            case "catalog":
                                // Only the next catalog start tag changes this, so items after a
                                // closing catalog tag keep the previous name.
                                catalogName = xmlParser.getAttributeValue(null, "name");
                                break;

                            case "item":
                                String name = xmlParser.getAttributeValue(null, "name");
                                String value = xmlParser.getAttributeValue(null, "value");
                                String description = xmlParser.getAttributeValue(null, "description");

                                catalogBean = new CatalogBean();
                                catalogBean.setName(name);
                                catalogBean.setValue(value);
                                catalogBean.setDescription(description);

                                itemHashMaps.put(catalogName + "|" + name, catalogBean);
                                break;
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        break;
                }

                eventType = xmlParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {

    }
}
