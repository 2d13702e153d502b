package com.android.jalvirex.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.jalvirex.framework.network.NetWorkTipsManager;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析网络错误提示 res/xml/networktips.xml：&lt;tip code="" value=""/&gt;，覆盖默认提示
 */
public class NetWorkTipsXmlParser implements IParse {
    private static final String DEFAULT_NAME = "networktips";
    private final Context mContext;

    public NetWorkTipsXmlParser(Context context) {
        mContext = context;
    }

    @Override
    public void parseXml(String fileName) {
        // An empty name falls back to networktips. A result of 0 or below means no such resource.
        int xmlId = ResourceUtil.getResourceID(mContext, "xml", TextUtils.isEmpty(fileName) ? DEFAULT_NAME : fileName);
        // Without the file the built-in tips stay in force.
        if (xmlId <= 0) {
            Log.d("can't find networktips.xml file in xml dir, default tips used");
            return;
        }
        try {
            XmlResourceParser parser = mContext.getResources().getXml(xmlId);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Every tip element in the document is applied in document order, at any nesting
                // depth.
                if (e == XmlPullParser.START_TAG && "tip".equals(parser.getName())) {
                    NetWorkTipsManager.getInstance().setTip(parser.getAttributeValue(null, "code"),
                            parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            // Tips applied before the failure stay in force.
            Log.e("networktips.xml 解析失败:" + e.getMessage());
        }
    }

    @Override
    public void release() {
    }
}
