/*
 * Reads a quotation XML resource with a pull parser and fills the inherited mQuotationConfigBean
 * with field, hfield and function definitions. Start tags create a bean and copy its attributes
 * into it. The matching end tags commit that bean, so an element's data is stored only once it
 * closes. The input, outset and output children of a function are gathered in local lists that are
 * cleared at every function start and attached when the function closes. The function is then
 * stored under its jsonFuncNo. Parse and IO errors are printed and end parsing, and whatever was
 * stored up to that point stays.
 */
package com.android.jalvirex.framework.config.parse;

import com.android.thinkive.framework.config.parse.BaseQuotationXmlParser;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.jalvirex.framework.config.FunctionBean.InputBean;
import com.android.jalvirex.framework.config.FunctionBean.OutPutBean;
import com.android.jalvirex.framework.config.FunctionBean.OutSetBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HkConfigXmlParser extends BaseQuotationXmlParser {

	/**
	 * Passes the context to the base class, which keeps it as mContext for resource lookups.
	 */
	public HkConfigXmlParser(Context context) {
		super(context);
	}

	@Override
	public void parseXml(final String fileName) {
		// fileName is looked up as a resource of type xml; a result of zero or below means there
		// is no such resource, so parsing stops after a log line.
		final int xmlId = ResourceUtil.getResourceID(mContext, "xml", fileName);
		if (xmlId <= 0){
			Log.d("can't find hkquotefunction.xml file in xml dir!!!,return");
			return;
		}
		XmlResourceParser parser = mContext.getResources().getXml(xmlId);

		FieldBean fieldBean = null;
		FunctionBean functionBean = null;

		ArrayList<InputBean> inputBeanList = null;
		InputBean inputBean = null;
		ArrayList<OutSetBean> outSetBeanList = null;
		OutSetBean outSetBean = null;
		ArrayList<OutPutBean> outPutBeanList = null;
		ArrayList<OutPutBean> twoOutPutBeanList = null;
		OutPutBean outPutBean = null;
		try {
			// Walks events until END_DOCUMENT; only START_TAG and END_TAG do work, and every other
			// event just advances the parser.
			int b = parser.getEventType();
			while (b != XmlPullParser.END_DOCUMENT) {
				switch (b) {
					case XmlPullParser.START_TAG: {
						String nodeName = parser.getName();
						if (nodeName.equals("field")) {
							fieldBean = new FieldBean();
							fieldBean.setName(parser.getAttributeValue(null, "name"));
							fieldBean.setType(parser.getAttributeValue(null, "type"));
							fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
							fieldBean.setDescription(parser.getAttributeValue(null, "description"));
							String strLength = parser.getAttributeValue(null, "length");
							// A missing or non-numeric length makes Integer.parseInt throw
							// NumberFormatException, which neither catch block handles, so it
							// propagates out of parseXml; the same holds for every length
							// attribute below.
							fieldBean.setLength(Integer.parseInt(strLength));
						} else if (nodeName.equals("hfield")) {
							// Parsed exactly like field; only the end tag decides that it goes
							// into the hfield map instead.
							fieldBean = new FieldBean();
							fieldBean.setName(parser.getAttributeValue(null, "name"));
							fieldBean.setType(parser.getAttributeValue(null, "type"));
							fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
							fieldBean.setDescription(parser.getAttributeValue(null, "description"));
							String strLength = parser.getAttributeValue(null, "length");
							fieldBean.setLength(Integer.parseInt(strLength));
						} else if (nodeName.equals("function")) {
							functionBean = new FunctionBean();
							functionBean.setByteFuncNo(parser.getAttributeValue(null, "byteFuncNo"));
							functionBean.setJsonFuncNo(parser.getAttributeValue(null, "jsonFuncNo"));
							String mode = parser.getAttributeValue(null, "mode");
							// An absent or empty mode falls back to 0, and an absent isStockIndex
							// falls back to false.
							if (TextUtils.isEmpty(mode)){
								functionBean.setMode(Integer.parseInt("0"));
							}else {
								functionBean.setMode(Integer.parseInt(mode));
							}
							String isStockIndex = parser.getAttributeValue(null, "isStockIndex");
							if (TextUtils.isEmpty(isStockIndex)){
								functionBean.setIsStockIndex(false);
							}else {
								functionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
							}
							//每个function创建新的集合
							inputBeanList = null;
							outSetBeanList = null;
							outPutBeanList = null;
							twoOutPutBeanList = null;
						} else if (nodeName.equals("inputs")) {
							// A function with no inputs element keeps a null input list, because
							// the lists were cleared at the function start.
							inputBeanList = new ArrayList<>();
						} else if (nodeName.equals("input")) {
							inputBean = new InputBean();
							inputBean.setByteName(parser.getAttributeValue(null, "byteName"));
							inputBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
							inputBean.setDefaultValue(parser.getAttributeValue(null, "defaultValue"));
							String strLength = parser.getAttributeValue(null, "length");
							inputBean.setLength(Integer.parseInt(strLength));
							inputBean.setType(parser.getAttributeValue(null, "type"));
							inputBean.setDescription(parser.getAttributeValue(null, "description"));
						} else if (nodeName.equals("outsets")) {
							outSetBeanList = new ArrayList<>();
						} else if (nodeName.equals("outset")) {
							outSetBean = new OutSetBean();
							outSetBean.setName(parser.getAttributeValue(null, "name"));
							String strLength = parser.getAttributeValue(null, "length");
							outSetBean.setLength(Integer.parseInt(strLength));
							outSetBean.setType(parser.getAttributeValue(null, "type"));
							outSetBean.setDescription(parser.getAttributeValue(null, "description"));
						} else if (nodeName.equals("outputs")) {
							//把数组分配出一个给 outPutBeanList,一个给 twoOutPutBeanList
							if (outPutBeanList != null){
								twoOutPutBeanList = new ArrayList<>();
							}else {
								outPutBeanList = new ArrayList<>();
							}
						} else if (nodeName.equals("output")) {
							outPutBean = new OutPutBean();
							outPutBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
							outPutBean.setByteName(parser.getAttributeValue(null, "byteName"));
							outPutBean.setType(parser.getAttributeValue(null, "type"));
							String strLength = parser.getAttributeValue(null, "length");
							outPutBean.setLength(Integer.parseInt(strLength));
							outPutBean.setDescription(parser.getAttributeValue(null, "description"));
							String unsign = parser.getAttributeValue(null, "unsign");
							// unsign is set only when the attribute has text; otherwise OutPutBean
							// keeps whatever value it was built with.
							if (!TextUtils.isEmpty(unsign)) {
								outPutBean.setUnsign(Boolean.parseBoolean(unsign));
							}
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						String nodeName = parser.getName();
						if (nodeName.equals("field")) {
							// Stores the bean built at the matching field start tag, keyed by its
							// serno.
							mQuotationConfigBean.putFieldBean(fieldBean.getSerno(), fieldBean);
						} else if (nodeName.equals("input")) {
							inputBeanList.add(inputBean);
						} else if (nodeName.equals("outset")) {
							outSetBeanList.add(outSetBean);
						} else if (nodeName.equals("output")) {
							// Once a second outputs block has started in this function, every
							// later output goes to the second list; before that, outputs go to the
							// primary list.
							if (twoOutPutBeanList != null){
								twoOutPutBeanList.add(outPutBean);
							}else {
								outPutBeanList.add(outPutBean);
							}
						}else if (nodeName.equals("hfield")) {
							mQuotationConfigBean.putHFieldBean(fieldBean.getSerno(), fieldBean);
						} else if (nodeName.equals("function")) {
							// Lists that this function never opened are attached as null; for
							// example, a function with only inputs gets null outsets and two null
							// output lists.
							functionBean.setInputs(inputBeanList);
							functionBean.setOutsets(outSetBeanList);
							functionBean.setOutPuts(outPutBeanList);
							functionBean.setTowOutPuts(twoOutPutBeanList);
							mQuotationConfigBean.putFunctionBean(functionBean.getJsonFuncNo(), functionBean);
						}
						break;
					}
				}
				b = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Any exception ends the loop; beans already put into mQuotationConfigBean stay there.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
