/*
 * Reads a named XML resource with a pull parser and fills the inherited mQuotationConfigBean with
 * type, field and function definitions. Each element becomes a bean when its start tag is seen and
 * is kept in a local. The bean is handed to mQuotationConfigBean only when the matching end tag
 * arrives, so children (input, outset, output) are gathered into lists that the enclosing function
 * takes at its own end tag. Grouping tags such as fields and kfields only set a name that later
 * field tags are filed under until the group closes. Parsing stops at END_DOCUMENT or at the first
 * XML or IO error.
 */
package com.android.jalvirex.framework.config.parse;

import com.android.thinkive.framework.config.parse.BaseQuotationXmlParser;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.thinkive.framework.config.TypeBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * description: a xml parser of type quotationconf
 */

public class UniversalQuoteConfigXmlParser extends BaseQuotationXmlParser {

    /**
     * Hands the context to the base class; parseXml reads resources through the inherited mContext
     * it sets up.
     */
    public UniversalQuoteConfigXmlParser(Context context) {
        super(context);
    }

    @Override
    public void parseXml(String name) {
        int quotationConfigXmlResID;
        // The lookup is by resource type "xml" and the given name; the branch below treats any id
        // above zero as found and anything else as missing.
        quotationConfigXmlResID = ResourceUtil.getResourceID(mContext, "xml", name);
        if (quotationConfigXmlResID > 0) {
            // A parser from getXml starts at START_DOCUMENT, so the loop reads the current event
            // with getEventType before calling next.
            XmlPullParser parser = mContext.getResources().getXml(
                    quotationConfigXmlResID);
            try {
                // These locals carry state between loop iterations, because a start tag builds a
                // bean and only the later end tag commits it; none of them is cleared except where
                // noted below.
                FunctionBean functionBean = null;
                int evenType = parser.getEventType();
                TypeBean typeBean = null;
                FieldBean fieldBean = null;
                FieldBean kFieldBean = null;
                String fieldsName = null;
                String kfieldsName = null;
                ArrayList<FunctionBean.InputBean> inputs = null;
                FunctionBean.InputBean inputBean = null;
                ArrayList<FunctionBean.OutSetBean> outsets = null;
                FunctionBean.OutSetBean outSetBean = null;
                // 第一次出现的ouputs
                ArrayList<FunctionBean.OutPutBean> outputs = null;
                FunctionBean.OutPutBean outPutBean = null;
                // 第二次出现的outputs
                ArrayList<FunctionBean.OutPutBean> towOutputs = null;
                // Each pass handles the current event and then advances at the bottom, so every
                // start and end tag is seen once, in document order.
                while (evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if ("type".equals(tagName)) {
                                typeBean = new TypeBean();
                                typeBean.setSerno(parser.getAttributeValue(null, "serno"));
                                typeBean.setDescription(parser.getAttributeValue(null, "description"));
                            } else if ("fields".equals(tagName)) {
                                // Only the group name is remembered here; field tags inside are
                                // filed under it at their end tags until the closing fields tag
                                // clears it.
                                fieldsName = parser.getAttributeValue(null, "name");
                            } else if ("kfields".equals(tagName)) {
                                kfieldsName = parser.getAttributeValue(null, "name");
                            } else if ("field".equals(tagName)) {
                                // field, sfield and hfield fill the same shared fieldBean; which
                                // collection receives it is decided by the end tag name. The
                                // length attribute goes through Integer.parseInt, so a missing or
                                // non-numeric length throws NumberFormatException, which neither
                                // catch below handles.
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                            } else if ("sfield".equals(tagName)) {
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                            } else if ("hfield".equals(tagName)) {
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                            } else if ("kfield".equals(tagName)) {
                                // kfield uses its own variable, so it does not overwrite a
                                // fieldBean that is still open.
                                kFieldBean = new FieldBean();
                                kFieldBean.setName(parser.getAttributeValue(null, "name"));
                                kFieldBean.setType(parser.getAttributeValue(null, "type"));
                                kFieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                kFieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                kFieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                            } else if ("function".equals(tagName)) {
                                functionBean = new FunctionBean();
                                functionBean.setByteFuncNo(parser.getAttributeValue(null, "byteFuncNo"));
                                functionBean.setJsonFuncNo(parser.getAttributeValue(null, "jsonFuncNo"));
                                functionBean.setRepeatRowNum(parser.getAttributeValue(null, "repeatRowNum"));
                                String mode = parser.getAttributeValue(null, "mode");
                                // An absent or empty mode defaults to 0; for example mode="2"
                                // gives 2, while a missing mode gives 0.
                                if (TextUtils.isEmpty(mode)) {
                                    functionBean.setMode(Integer.parseInt("0"));
                                } else {
                                    functionBean.setMode(Integer.parseInt(mode));
                                }
                                String isStockIndex = parser.getAttributeValue(null, "isStockIndex");
                                if (!TextUtils.isEmpty(isStockIndex)) {
                                    // Boolean.parseBoolean yields true only for "true" in any
                                    // letter case, so a value such as "yes" gives false.
                                    functionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
                                } else {
                                    functionBean.setIsStockIndex(false);
                                }
                                // Clearing both lists at each function makes the first outputs
                                // block of this function go to outputs and the second to
                                // towOutputs.
                                towOutputs = null;
                                outputs = null;
                            } else if ("inputs".equals(tagName)) {
                                inputs = new ArrayList<>();
                            } else if ("input".equals(tagName)) {
                                inputBean = new FunctionBean.InputBean();
                                inputBean.setByteName(parser.getAttributeValue(null, "byteName"));
                                inputBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
                                inputBean.setDefaultValue(parser.getAttributeValue(null, "defaultValue"));
                                inputBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                inputBean.setType(parser.getAttributeValue(null, "type"));
                                inputBean.setDescription(parser.getAttributeValue(null, "description"));
                            } else if ("outsets".equals(tagName)) {
                                outsets = new ArrayList<>();
                            } else if ("outset".equals(tagName)) {
                                outSetBean = new FunctionBean.OutSetBean();
                                outSetBean.setName(parser.getAttributeValue(null, "name"));
                                outSetBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                outSetBean.setType(parser.getAttributeValue(null, "type"));
                                outSetBean.setDescription(parser.getAttributeValue(null, "description"));
                            } else if ("outputs".equals(tagName)) {
                                // Example: in a function with two outputs blocks, the first finds
                                // outputs null and creates it; the second finds it set and creates
                                // towOutputs. A third block would replace towOutputs with a fresh
                                // list.
                                if (outputs != null) {
                                    towOutputs = new ArrayList<>();
                                } else {
                                    outputs = new ArrayList<>();
                                }
                            } else if ("output".equals(tagName)) {
                                outPutBean = new FunctionBean.OutPutBean();
                                outPutBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
                                outPutBean.setByteName(parser.getAttributeValue(null, "byteName"));
                                outPutBean.setType(parser.getAttributeValue(null, "type"));
                                outPutBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                outPutBean.setDescription(parser.getAttributeValue(null, "description"));
                                String unsign = parser.getAttributeValue(null, "unsign");
                                // unsign is set only when the attribute is present and non-empty;
                                // otherwise the bean keeps its own default.
                                if (!TextUtils.isEmpty(unsign)) {
                                    outPutBean.setUnsign(Boolean.parseBoolean(unsign));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTagName = parser.getName();
                            if ("type".equals(endTagName)) {
                                // The type is committed only at its end tag, after its attributes
                                // were read at the start tag.
                                mQuotationConfigBean.addTypeBean(typeBean);
                            } else if ("field".equals(endTagName)) {
                                // Every field is registered by its serno. Example: a field with
                                // serno "5" inside fields name="a" also goes to putFieldsBean("a",
                                // "5", bean). Inside a kfields group it goes to putKFieldsBean
                                // under that group's name.
                                mQuotationConfigBean.putFieldBean(fieldBean.getSerno(), fieldBean);
                                if (!TextUtils.isEmpty(fieldsName)) {
                                    mQuotationConfigBean.putFieldsBean(fieldsName, fieldBean.getSerno(), fieldBean);
                                }
                                if (!TextUtils.isEmpty(kfieldsName)) {
                                    mQuotationConfigBean.putKFieldsBean(kfieldsName, fieldBean.getSerno(), fieldBean);
                                }
                            } else if ("fields".equals(endTagName)) {
                                // Clearing the group name stops later fields outside the group
                                // from being filed under it.
                                fieldsName = null;
                            } else if ("kfields".equals(endTagName)) {
                                kfieldsName = null;
                            } else if ("kfield".equals(endTagName)) {
                                // kfield beans go to their own collection and are never added to a
                                // fields or kfields group.
                                mQuotationConfigBean.putKFieldBean(kFieldBean.getSerno(), kFieldBean);
                            } else if ("sfield".equals(endTagName)) {
                                // sfield and hfield reuse fieldBean, so each must end before
                                // another field-type tag starts.
                                mQuotationConfigBean.putSFieldBean(fieldBean.getSerno(), fieldBean);
                            } else if ("hfield".equals(endTagName)) {
                                mQuotationConfigBean.putHFieldBean(fieldBean.getSerno(), fieldBean);
                            } else if ("input".equals(endTagName)) {
                                // inputs must have been created by an enclosing inputs tag; an
                                // input with no inputs tag before it throws NullPointerException.
                                inputs.add(inputBean);
                            } else if ("outset".equals(endTagName)) {
                                outsets.add(outSetBean);
                            } else if ("output".equals(endTagName)) {
                                // Once a second outputs block has opened in this function, every
                                // following output goes to towOutputs.
                                if(towOutputs != null){
                                    towOutputs.add(outPutBean);
                                }else {
                                    outputs.add(outPutBean);
                                }
                            } else if ("function".equals(endTagName)) {
                                // The function takes whatever input, outset and output lists are
                                // current, and is stored under its jsonFuncNo.
                                functionBean.setInputs(inputs);
                                functionBean.setOutsets(outsets);
                                functionBean.setOutPuts(outputs);
                                functionBean.setTowOutPuts(towOutputs);
                                mQuotationConfigBean.putFunctionBean(functionBean.getJsonFuncNo(), functionBean);
                            }
                            break;
                        default:
                            break;
                    }
                    // next moves to the following event; at END_DOCUMENT the loop condition ends
                    // parsing.
                    evenType = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Beans committed before the error stay in mQuotationConfigBean; the rest of the
                // document is skipped.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing is parsed when the resource is missing, so mQuotationConfigBean keeps
            // whatever it already held.
            Log.d("can't find quotefunction.xml file in xml dir!!!,return");
        }

    }

}
