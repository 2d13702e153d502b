/*
 * Reads the tk_config xml resource, or configuration when that is absent, in one pass. Item tags
 * fill a name-to-value map; module and requestQueue tags become beans that are appended on their
 * end tags; plugin tags become beans keyed by id, each carrying the path of the latest
 * plugin-config tag. After the pass, the module list is handed to the ModuleManager singleton.
 * Getters return the live collections, and release clears all of them except the plugin map.
 */
package com.android.thinkive.framework.config.parse;

import com.android.jalvirex.framework.config.parse.IParse;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.config.RequestQueueBean;
import com.android.thinkive.framework.config.SystemConfigBean;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigurationXmlParser implements IParse {

    private final static String CONFIG_FILE_NAME_OLD = "configuration";
    private final static String CONFIG_FILE_NAME_NEW = "tk_config";
    private Context mContext;
    /**
     * Taken from ModuleManager.getInstance; it receives the module list after each parse.
     */
    private ModuleManager mModuleManager;

    private ArrayList<ModuleConfigBean> mModuleConfigInfo;
    private ArrayList<RequestQueueBean> mRequestQueueConfigInfo;
    /**
     * Later item tags with the same name overwrite earlier values.
     */
    private HashMap<String, String> mItemConfig;
    /**
     * Concurrent map keyed by plugin id; release leaves it untouched.
     */
    private ConcurrentHashMap<String, PluginConfigBean> mPluginConfig;

    public ConfigurationXmlParser(Context context) {
        this.mContext = context;
        mModuleManager = ModuleManager.getInstance();

        mModuleConfigInfo = new ArrayList<>();
        mRequestQueueConfigInfo = new ArrayList<>();
        mItemConfig = new HashMap<>();
        mPluginConfig = new ConcurrentHashMap<>();
    }

    public String getItemConfigValue(String key) {
        return mItemConfig.get(key);
    }

    /**
     * Returns the live list, which release empties.
     */
    public ArrayList<ModuleConfigBean> getModuleConfig() {
        return mModuleConfigInfo;
    }

    public ConcurrentHashMap<String, PluginConfigBean> getPluginConfig() {
        return mPluginConfig;
    }

    public ArrayList<RequestQueueBean> getRequestQueueConfig() {
        return mRequestQueueConfigInfo;
    }

    /**
     * Builds a new bean on each call; its value is null when the key was never parsed.
     */
    public SystemConfigBean getSystemConfigBean(String key) {
        SystemConfigBean systemConfigBean = new SystemConfigBean();
        systemConfigBean.setName(key);
        systemConfigBean.setValue(mItemConfig.get(key));
        return systemConfigBean;
    }

    public String getSystemConfigValue(String key) {
        return mItemConfig.get(key);
    }

    /**
     * 获取配置参数配置项
     *
     * @param key
     * @param defValue
     * @return
     */
    public String getSystemConfigValue(String key, String defValue) {
        // Example: a stored "" or a missing key returns defValue, while a stored "5" returns "5".
        String str = getSystemConfigValue(key);
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }
        return str;
    }

    /**
     * Collections are not cleared first, so a second parse without release appends modules and
     * queues again.
     */
    @Override
    public void parseXml(String xmlName) {
        // The tk_config name takes priority; configuration is tried only when no tk_config
        // resource exists.
        int configId = ResourceUtil.getResourceID(mContext, "xml", CONFIG_FILE_NAME_NEW);
        if (configId <= 0) {
            configId = ResourceUtil.getResourceID(mContext, "xml", CONFIG_FILE_NAME_OLD);
            if (configId <= 0) {
                Log.d("xmlParser = null !!!,please check the configuration.xml file");
                return;
            }
        }

        XmlPullParser xmlParser = mContext.getResources().getXml(configId);

        // Holds the path of the latest plugin-config tag; it stays null for plugins that come
        // before any such tag.
        String pluginConfig_path = null;
        PluginConfigBean pluginConfigBean = null;
        ModuleConfigBean moduleConfigBean = null;
        RequestQueueBean queueBean = null;

        try {
            int eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = xmlParser.getName();

                        // This switch and the if chain below both see every start tag; their tag
                        // names do not overlap, so at most one branch acts.
                        switch (tagName) {
                            case "plugin-config":
                                pluginConfig_path = xmlParser.getAttributeValue(null, "path");
                                break;

                            case "plugin":
                                pluginConfigBean = new PluginConfigBean();

                                pluginConfigBean.setParentPath(pluginConfig_path);
                                pluginConfigBean.setDescription(xmlParser.getAttributeValue(null, "description"));
                                pluginConfigBean.setId(xmlParser.getAttributeValue(null, "id"));
                                pluginConfigBean.setPath(xmlParser.getAttributeValue(null, "path"));
                                break;
                        }

                        // Items are stored on their start tag; their end tag does nothing.
                        if ("item".equals(tagName)) {
                            String key = xmlParser.getAttributeValue(null, "name");
                            String value = xmlParser.getAttributeValue(null, "value");
                            mItemConfig.put(key, value);

                        } else if ("module".equals(tagName)) {
                            moduleConfigBean = new ModuleConfigBean();
                            moduleConfigBean.setModuleName(xmlParser.getAttributeValue(null, "name"));
                            moduleConfigBean.setModuleClassName(xmlParser.getAttributeValue(null,
                                    "class"));
                            moduleConfigBean.setDescription(xmlParser.getAttributeValue(null, "description"));
                        } else if ("requestQueue".equals(tagName)) {
                            queueBean = new RequestQueueBean();
                            queueBean.setName(xmlParser.getAttributeValue(null, "name"));
                            queueBean.setDescription(xmlParser.getAttributeValue(null, "description"));

                            // A missing or empty threadCount leaves the bean's default. Text that
                            // is not an integer throws NumberFormatException, which the catch
                            // clauses below do not handle, so parseXml exits without passing
                            // modules on.
                            String threadCount = xmlParser.getAttributeValue(null, "threadCount");
                            if (!TextUtils.isEmpty(threadCount)) {
                                queueBean.setThreadCount(Integer.parseInt(threadCount));
                            }

                            String strAddress = xmlParser.getAttributeValue(null, "value");

                            queueBean.setValue(FormatUtil.getAddressList(strAddress));
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        tagName = xmlParser.getName();

                        if ("item".equals(tagName)) {
                        } else if ("module".equals(tagName)) {
                            // Appends the bean built by the latest module start tag.
                            mModuleConfigInfo.add(moduleConfigBean);
                        } else if ("requestQueue".equals(tagName)) {
                            mRequestQueueConfigInfo.add(queueBean);
                        } else if ("plugin".equals(tagName)) {
                            // Plugins with no id are dropped; a repeated id replaces the earlier
                            // plugin.
                            if (pluginConfigBean != null && !TextUtils.isEmpty(pluginConfigBean.getId())) {
                                mPluginConfig.put(pluginConfigBean.getId(), pluginConfigBean);
                            }
                        }

                        break;
                }

                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Skipped when neither resource exists, because of the early return above.
        mModuleManager.setModuleConfigInfo(mModuleConfigInfo);
    }

    @Override
    public void release() {
        // Empties items, queues and modules; plugins parsed earlier stay available.
        mItemConfig.clear();
        mRequestQueueConfigInfo.clear();
        mModuleConfigInfo.clear();
    }

}
