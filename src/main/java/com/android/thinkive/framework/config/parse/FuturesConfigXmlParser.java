/*
 * Parses a named xml resource of futures function mappings into the inherited QuotationConfigBean.
 * Start tags build beans from attributes and end tags file them. A field is stored under its
 * serno. Input, outset and output beans go into the lists opened by their inputs, outsets and
 * outputs container tags. A function receives those lists on its end tag and is stored under its
 * jsonFuncNo. Beans and lists are held in locals across events, so each child must close inside
 * its function.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FuturesConfigXmlParser extends BaseQuotationXmlParser {

    public FuturesConfigXmlParser(Context context) {
        super(context);
    }

    /**
     * 解析期货专用功能号映射文件
     */
    @Override
    public void parseXml(String resName) {
        // resName is a resource name looked up in the xml resource type; a non-positive id means
        // none exists, and nothing is stored.
        int configId = ResourceUtil.getResourceID(mContext, "xml", resName);
        if (configId <= 0) {
            Log.d("can't find futuresfunction.xml file in xml dir!!!,return");
            return;
        }
        // The loop walks events with next() from the parser's starting event until END_DOCUMENT.
        XmlPullParser xmlParser = mContext.getResources().getXml(configId);
        try {

            int eventType = xmlParser.getEventType();
            //Field
            FieldBean fieldBean = null;
            //Function
            FunctionBean functionBean = null;
            //function->input
            FunctionBean.InputBean inputBean = null;
            //function->outSet
            FunctionBean.OutSetBean outSetBean = null;
            //function->outPut
            FunctionBean.OutPutBean outPutBean = null;
            //function->list
            ArrayList<FunctionBean.InputBean> inputs = null;
            // A list stays null when its function has no container tag, and the function then
            // receives null for it.
            ArrayList<FunctionBean.OutSetBean> outSets = null;
            ArrayList<FunctionBean.OutPutBean> outPuts = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlParser.getName();
                        if (tagName.equals("field")) {
                            fieldBean = new FieldBean();
                            fieldBean.setName(xmlParser.getAttributeValue(null, "name"));
                            fieldBean.setType(xmlParser.getAttributeValue(null, "type"));
                            fieldBean.setSerno(xmlParser.getAttributeValue(null, "serno"));
                            fieldBean
                                    .setDescription(xmlParser.getAttributeValue(null, "description"));
                            // length is required: a missing attribute makes Integer.parseInt throw
                            // NumberFormatException, which the catch clauses below do not handle.
                            // The same holds for input, outset and output lengths.
                            fieldBean.setLength(Integer.parseInt(xmlParser.getAttributeValue(null,
                                    "length")));
                        } else if (tagName.equals("function")) {
                            // byteFuncNo and jsonFuncNo are copied as text; only jsonFuncNo serves
                            // as the storage key.
                            functionBean = new FunctionBean();
                            functionBean.setByteFuncNo(xmlParser.getAttributeValue(null,
                                    "byteFuncNo"));
                            functionBean.setJsonFuncNo(xmlParser.getAttributeValue(null,
                                    "jsonFuncNo"));
                            String mode = xmlParser.getAttributeValue(null, "mode");

                            // A missing or empty mode means 0; any other text must be an integer.
                            if (TextUtils.isEmpty(mode)) {
                                functionBean.setMode(Integer.parseInt("0"));
                            } else {
                                functionBean.setMode(Integer.parseInt(mode));
                            }

                            String isStockIndex = xmlParser.getAttributeValue(null, "isStockIndex");
                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so "1" or "yes" yield false.
                            if (!TextUtils.isEmpty(isStockIndex)) {
                                functionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
                            } else {
                                functionBean.setIsStockIndex(false);
                            }
                            // Each function starts without lists of its own.
                            inputs = null;
                            outSets = null;
                            outPuts = null;
                        } else if (tagName.equals("inputs")) {
                            // Opens the list that the following input tags fill; an input end tag
                            // without it in the current function hits a null list and throws
                            // NullPointerException.
                            inputs = new ArrayList<FunctionBean.InputBean>();
                        } else if (tagName.equals("input")) {
                            inputBean = new FunctionBean.InputBean();
                            inputBean.setByteName(xmlParser.getAttributeValue(null, "byteName"));
                            inputBean.setJsonName(xmlParser.getAttributeValue(null, "jsonName"));
                            inputBean.setDefaultValue(xmlParser.getAttributeValue(null, "defaultValue"));
                            inputBean.setLength(Integer.parseInt(xmlParser.getAttributeValue(null, "length")));
                            inputBean.setType(xmlParser.getAttributeValue(null, "type"));
                            inputBean.setDescription(xmlParser.getAttributeValue(null, "description"));
                        } else if (tagName.equals("outsets")) {
                            outSets = new ArrayList<FunctionBean.OutSetBean>();
                        } else if (tagName.equals("outset")) {
                            outSetBean = new FunctionBean.OutSetBean();
                            outSetBean.setName(xmlParser.getAttributeValue(null, "name"));
                            outSetBean
                                    .setLength(Integer.parseInt(xmlParser.getAttributeValue(null,
                                            "length")));
                            outSetBean.setType(xmlParser.getAttributeValue(null, "type"));
                            outSetBean
                                    .setDescription(xmlParser.getAttributeValue(null, "description"));
                        } else if (tagName.equals("outputs")) {
                            outPuts = new ArrayList<FunctionBean.OutPutBean>();
                        } else if (tagName.equals("output")) {
                            outPutBean = new FunctionBean.OutPutBean();
                            outPutBean.setJsonName(xmlParser.getAttributeValue(null, "jsonName"));
                            outPutBean.setByteName(xmlParser.getAttributeValue(null, "byteName"));
                            outPutBean.setType(xmlParser.getAttributeValue(null, "type"));
                            outPutBean.setLength(Integer.parseInt(xmlParser.getAttributeValue(null, "length")));
                            outPutBean.setDescription(xmlParser.getAttributeValue(null, "description"));
                            // unsign is set only when present, so otherwise the bean keeps its own
                            // default.
                            String unsign = xmlParser.getAttributeValue(null, "unsign");
                            if (!TextUtils.isEmpty(unsign)) {
                                outPutBean.setUnsign(Boolean.parseBoolean(unsign));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlParser.getName();
                        // Uses the bean from the latest field start tag; tags are matched by
                        // exact, case-sensitive name.
                        if (tagName.equals("field")) {
                            mQuotationConfigBean.putFieldBean(fieldBean.getSerno(), fieldBean);
                        } else if (tagName.equals("input")) {
                            inputs.add(inputBean);
                        } else if (tagName.equals("outset")) {
                            outSets.add(outSetBean);
                        } else if (tagName.equals("output")) {
                            outPuts.add(outPutBean);
                        } else if (tagName.equals("function")) {
                            // Attaches whatever the inputs, outsets and outputs tags built since
                            // this function started. Example: a function with two input tags and
                            // no outsets gets a two-item input list and a null outset list.
                            functionBean.setInputs(inputs);
                            functionBean.setOutsets(outSets);
                            functionBean.setOutPuts(outPuts);
                            // Keyed by jsonFuncNo, so getFunctionBean looks functions up by that
                            // value rather than by byteFuncNo.
                            mQuotationConfigBean.putFunctionBean(functionBean.getJsonFuncNo(),
                                    functionBean);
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
    }
}
