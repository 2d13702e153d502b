/*
 * Loads the webview_filter XML resource once per parseXml call into two collections: a map of item
 * name to value, and a list of module beans with name, server and description. Callers read them
 * through the two getters after parsing. Each call adds to the existing collections rather than
 * replacing them.
 */
package com.android.jalvirex.framework.config.parse;

import android.content.Context;

import com.android.jalvirex.framework.config.ModuleConfigBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * description: webviewfilter
 *
 */

public class WebViewFilterConfigParser implements IParse {

    private Context mContext;
    private ArrayList<ModuleConfigBean> mModuleConfigInfo ;
    /**
     * Item settings by name; a repeated name keeps the value that appears last in the file.
     */
    private HashMap<String,String> mItemConfig;
    
    public WebViewFilterConfigParser(Context context) {
        mContext = context;
        mModuleConfigInfo = new ArrayList<ModuleConfigBean>();
        mItemConfig = new HashMap<String,String>();
    }
    
    public String getWebViewFilterConfigValue(String key) {
        // Returns null for a name that no item declared or before parseXml has run.
        return mItemConfig.get(key);
    }
    
    public ArrayList<ModuleConfigBean> getWebViewFilterModuleConfig() {
        // Returns the same list the parser fills, so modules added by a later parseXml call appear
        // in it.
        return mModuleConfigInfo;
    }
    
    @Override
    public void parseXml(String fileName) {
        // The lookup uses the fixed resource name webview_filter, passed as resource type "xml".
        int fileResId = ResourceUtil.getResourceID(mContext, "xml", "webview_filter");
        if(fileResId > 0) {
            XmlPullParser parser = mContext.getResources().getXml(fileResId);
            try {
                int evenType = parser.getEventType();
                ModuleConfigBean currentModuleConfigBean = null;
                while(evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if("item".equals(tagName)) {
                            // Both attributes are stored as read; an item without a name attribute
                            // is stored under a null key.
                            mItemConfig.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                        } else if("module".equals(tagName)) {
                            // A module bean is built at its start tag and appended only at its end
                            // tag.
                            currentModuleConfigBean = new ModuleConfigBean();
                            currentModuleConfigBean.setModuleName(parser.getAttributeValue(null, "name"));
                            currentModuleConfigBean.setServer(parser.getAttributeValue(null, "server"));
                            currentModuleConfigBean.setDescription(parser.getAttributeValue(null, "description"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if("module".equals(parser.getName())) {
                            // Each closing module tag appends the most recently started bean.
                            mModuleConfigInfo.add(currentModuleConfigBean);
                        }
                        break;
                    default:
                        break;
                    }
                    evenType = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Items and modules read before the error stay in the collections; parsing stops
                // here.
                e.printStackTrace();
            } catch (IOException e) {                                                 
                e.printStackTrace();
            }
        } else {
            Log.d("can't find webview_filter.xml file in xml dir!!!,return");
        }
    }

    @Override
    public void release() {
        
    }
}
