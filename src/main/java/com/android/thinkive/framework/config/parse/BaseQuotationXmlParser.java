/*
 * Shared base for quotation configuration parsers. The constructor creates one
 * QuotationConfigBean, a subclass's parseXml fills it, and every getter here forwards its lookup
 * to that bean. parseXml and release do nothing at this level, so a plain instance only answers
 * from a bean that nothing here has filled.
 */
package com.android.thinkive.framework.config.parse;

import com.android.jalvirex.framework.config.parse.IParse;

import android.content.Context;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.thinkive.framework.config.QuotationConfigBean;
import com.android.thinkive.framework.config.TypeBean;

import java.util.ArrayList;

public class BaseQuotationXmlParser implements IParse {

    /**
     * Protected so that subclasses write parsed fields and functions into it; the getters read the
     * same instance.
     */
    protected QuotationConfigBean mQuotationConfigBean;
    protected Context mContext;

    public BaseQuotationXmlParser(Context context) {
        this.mContext = context;
        mQuotationConfigBean = new QuotationConfigBean();
    }

    public FieldBean getFieldBean(String key) {
        return mQuotationConfigBean.getFieldBean(key);
    }

    public FieldBean getFieldsBean(String key, String key2) {
        return mQuotationConfigBean.getFieldsBean(key, key2);
    }

    public FunctionBean getFunctionBean(String key) {
        return mQuotationConfigBean.getFunctionBean(key);
    }
    public FieldBean getHFieldBean(String key) {
        return mQuotationConfigBean.getHFieldBean(key);
    }
    public FieldBean getKFieldBean(String key) {
        return mQuotationConfigBean.getKFieldBean(key);
    }
    public QuotationConfigBean getQuotationConfigBean() {
        return mQuotationConfigBean;
    }

    public FieldBean getSFieldBean(String key) {
        return mQuotationConfigBean.getSFieldBean(key);
    }

    public ArrayList<TypeBean> getTypeInfo() {
        return mQuotationConfigBean.getTypeBeanList();
    }

    @Override
    public void parseXml(String xmlName) {

    }

    /**
     * Does nothing, so parsed entries stay in the bean after release.
     */
    @Override
    public void release() {

    }

}
