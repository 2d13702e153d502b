package com.android.jalvirex.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.thinkive.framework.config.TypeBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 行情功能号映射：field、hfield 与 function 同港股解析；另读 sfield、kfield、
 * 分组的 &lt;fields name=""&gt;/&lt;kfields name=""&gt; 下的 field，以及 type
 */
public class QuoteConfigXmlParser extends HkConfigXmlParser {

    public QuoteConfigXmlParser(Context context) {
        super(context);
    }

    @Override
    public void parseXml(String fileName) {
        // The parent pass fills field, hfield and function first. This method then makes a second
        // pass over the same resource.
        super.parseXml(fileName);
        // Unlike the tips parser, there is no default name. A missing resource ends the call after
        // the parent pass.
        int xmlId = ResourceUtil.getResourceID(mContext, "xml", fileName);
        if (xmlId <= 0) return;
        try {
            XmlResourceParser parser = mContext.getResources().getXml(xmlId);
            String fieldsName = null;
            String kfieldsName = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                String tag = parser.getName();
                // Clearing on the closing tag keeps a group name from leaking onto later ungrouped
                // entries.
                if (e == XmlPullParser.END_TAG) {
                    if ("fields".equals(tag)) fieldsName = null;
                    else if ("kfields".equals(tag)) kfieldsName = null;
                    continue;
                }
                if (e != XmlPullParser.START_TAG) continue;
                if ("fields".equals(tag)) {
                    fieldsName = parser.getAttributeValue(null, "name");
                } else if ("kfields".equals(tag)) {
                    kfieldsName = parser.getAttributeValue(null, "name");
                } else if ("type".equals(tag)) {
                    TypeBean typeBean = new TypeBean();
                    typeBean.setSerno(parser.getAttributeValue(null, "serno"));
                    typeBean.setDescription(parser.getAttributeValue(null, "description"));
                    // Types are appended in document order.
                    mQuotationConfigBean.addTypeBean(typeBean);
                } else if ("sfield".equals(tag)) {
                    FieldBean bean = readField(parser);
                    mQuotationConfigBean.putSFieldBean(bean.getSerno(), bean);
                } else if ("kfield".equals(tag)) {
                    FieldBean bean = readField(parser);
                    // A kfield outside any kfields group goes into the plain kfield map.
                    if (kfieldsName != null) mQuotationConfigBean.putKFieldsBean(kfieldsName, bean.getSerno(), bean);
                    else mQuotationConfigBean.putKFieldBean(bean.getSerno(), bean);
                } else if ("field".equals(tag) && fieldsName != null) {
                    FieldBean bean = readField(parser);
                    mQuotationConfigBean.putFieldsBean(fieldsName, bean.getSerno(), bean);
                }
            }
        } catch (Exception e) {
            // Entries read before the failure are kept.
            Log.e(fileName + ".xml 解析失败:" + e.getMessage());
        }
    }

    /**
     * A missing length gives 0. A non-numeric length throws NumberFormatException, which ends the
     * whole pass.
     */
    static FieldBean readField(XmlPullParser parser) {
        FieldBean bean = new FieldBean();
        bean.setName(parser.getAttributeValue(null, "name"));
        bean.setType(parser.getAttributeValue(null, "type"));
        bean.setSerno(parser.getAttributeValue(null, "serno"));
        bean.setDescription(parser.getAttributeValue(null, "description"));
        String length = parser.getAttributeValue(null, "length");
        bean.setLength(length == null ? 0 : Integer.parseInt(length));
        return bean;
    }
}
