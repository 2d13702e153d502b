package com.android.thinkive.framework.config;

import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一份行情配置 xml 的内容：功能号、各类字段（按序号）与类型
 */
public class QuotationConfigBean {
    private final HashMap<String, FunctionBean> mFunctionMap = new HashMap<>();
    private final HashMap<String, FieldBean> mFieldMap = new HashMap<>();
    private final HashMap<String, FieldBean> mHFieldMap = new HashMap<>();
    private final HashMap<String, FieldBean> mSFieldMap = new HashMap<>();
    private final HashMap<String, FieldBean> mKFieldMap = new HashMap<>();
    private final HashMap<String, HashMap<String, FieldBean>> mFieldsMap = new HashMap<>();
    private final HashMap<String, HashMap<String, FieldBean>> mKFieldsMap = new HashMap<>();
    private final ArrayList<TypeBean> mTypeBeanList = new ArrayList<>();

    private static FieldBean getInGroup(HashMap<String, HashMap<String, FieldBean>> map, String group, String serno) {
        HashMap<String, FieldBean> m = map.get(group);
        return m == null ? null : m.get(serno);
    }

    private static void putInGroup(HashMap<String, HashMap<String, FieldBean>> map, String group, String serno, FieldBean bean) {
        HashMap<String, FieldBean> m = map.get(group);
        if (m == null) {
            m = new HashMap<>();
            map.put(group, m);
        }
        m.put(serno, bean);
    }

    public void putFunctionBean(String funcNo, FunctionBean bean) { mFunctionMap.put(funcNo, bean); }
    public FunctionBean getFunctionBean(String funcNo) { return mFunctionMap.get(funcNo); }
    public void putFieldBean(String serno, FieldBean bean) { mFieldMap.put(serno, bean); }
    public FieldBean getFieldBean(String serno) { return mFieldMap.get(serno); }
    public void putHFieldBean(String serno, FieldBean bean) { mHFieldMap.put(serno, bean); }
    public FieldBean getHFieldBean(String serno) { return mHFieldMap.get(serno); }
    public void putSFieldBean(String serno, FieldBean bean) { mSFieldMap.put(serno, bean); }
    public FieldBean getSFieldBean(String serno) { return mSFieldMap.get(serno); }
    public void putKFieldBean(String serno, FieldBean bean) { mKFieldMap.put(serno, bean); }
    public FieldBean getKFieldBean(String serno) { return mKFieldMap.get(serno); }
    public void putFieldsBean(String fieldsName, String serno, FieldBean bean) { putInGroup(mFieldsMap, fieldsName, serno, bean); }
    public FieldBean getFieldsBean(String fieldsName, String serno) { return getInGroup(mFieldsMap, fieldsName, serno); }
    public void putKFieldsBean(String fieldsName, String serno, FieldBean bean) { putInGroup(mKFieldsMap, fieldsName, serno, bean); }
    public FieldBean getKFieldsBean(String fieldsName, String serno) { return getInGroup(mKFieldsMap, fieldsName, serno); }
    public HashMap<String, HashMap<String, FieldBean>> getmFieldsMap() { return mFieldsMap; }
    public HashMap<String, HashMap<String, FieldBean>> getmKFieldsMap() { return mKFieldsMap; }
    public ArrayList<TypeBean> getTypeBeanList() { return mTypeBeanList; }
    public void addTypeBean(TypeBean bean) { mTypeBeanList.add(bean); }
}
