/*
 * Decodes quotation response packets into JSON for the request that produced them. parseHeaderData
 * reads the type, lengths, function number, flow number and response code from fixed header
 * offsets. On response code 0, parseBodyData then looks up the FunctionBean configured for the
 * request, inflates the body if it is compressed, and walks the out-set and output definitions,
 * reading typed values in sequence from one ByteBuffer. Field bitmaps in the out-set decide which
 * configured FieldBeans are read and in what order, while the request's "field" parameter decides
 * the order of values in each output row. The helpers share parsing state through instance fields,
 * so parseHeaderData must run before parseBodyData, and clearData resets part of that state after
 * each packet.
 */
package com.android.jalvirex.framework.network.packet.handler;

import com.android.thinkive.framework.network.packet.handler.ResponsePacketHandler;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.config.FieldBean;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.thinkive.framework.config.QuotationConfigBean;
import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.ZLibUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情请求包的包体解析
 */
public class QuotationPacketHandler extends ResponsePacketHandler {


    /**
     * Row count for "fieldData" sections, taken from the latest "count" value read by any of the
     * typed readers; it must be read before the "fieldData" item that uses it.
     */
    private int mKCount;
    /**
     * One entry per server row, each holding the field numbers present in the bitmap;
     * buildServerResult rebuilds it and the field readers iterate it to consume bytes.
     */
    private ArrayList<ArrayList<String>> mFieldServerResultRowsList;
    /**
     * Second-level output definitions, stored by buildOutPutData so the "fieldData" case of
     * buildJsonObject can read rows from them.
     */
    private ArrayList<FunctionBean.OutPutBean> towOutPutBeans;
    private HashMap<String, String> mParam;
    private FunctionBean mFunctionBean;
    /**
     * Number of records in the body, read from the out-set "count" item; parseData repeats its
     * per-record parse this many times.
     */
    private int mOutSetCount;
    /**
     * The request's "field" parameter split on ":", which gives the output order of values; e.g.
     * "1:3:16" becomes ["1","3","16"].
     */
    private String[] mKFieldParamArray;
    /**
     * Copied from the FunctionBean; when true, field 24 of a FIELD read takes 11 bytes instead of
     * its configured length.
     */
    private boolean mIsStockIndex;
    private QuotationPacketType mQuotationPacketType;
    private SocketRequestBean mSocketRequestBean;

    /**
     * Field-number lists decoded from the "field", "kfield", "sfield" and "hfield" bitmaps;
     * parseData uses the first non-null one, in that order.
     */
    private ArrayList<String> mFieldList;
    private ArrayList<String> mKFieldList;
    private ArrayList<String> mSFieldList;
    private ArrayList<String> mHFieldList;

    enum FieldNameType {
        FIELD,
        KFIELD,
        NOFIELD
    }

    //字段类型
    enum FieldType {
        FIELD,
        SFIELD,
        KFIELD,
        HFIELD
    }

    /**
     * fieldName holds the type string of the most recent bitmap item and is passed to the per-url
     * field lookup in getFieldBean; fieldNameType and fieldList come from the same item.
     */
    private String fieldName;
    private FieldNameType fieldNameType = FieldNameType.NOFIELD;
    private ArrayList<String> fieldList;


    /**
     * Starts with an empty row list, so readers that iterate it consume no bytes until
     * buildServerResult fills it.
     */
    public QuotationPacketHandler() {
        mFieldServerResultRowsList = new ArrayList<>();
    }

    /**
     * Reads the slices (4,5), (5,9), (9,13), (15,17), (17,21) and (21,25) of the header as message
     * type, compressed length, original length, function number, flow number and response code;
     * the bytes between and after them are not read.
     */
    @Override
    public void parseHeaderData(byte[] headerByte) {
        //包体类型，2表示包体经过压缩
        msgType = ArrayUtil.cutArray(headerByte, 4, 5)[0];

        //获取数据包长
        byte[] dataLens = ArrayUtil.cutArray(headerByte, 5, 9);
        dataLen = ByteUtil.bytesToInt(dataLens);

        //原始数据包长
        byte[] origDataLens = ArrayUtil.cutArray(headerByte, 9, 13);
        origDataLen = ByteUtil.bytesToInt(origDataLens);

        //获取功能号
        byte[] funcNos = ArrayUtil.cutArray(headerByte, 15, 17);
        funcNo = ByteUtil.bytesToShort(funcNos);

        //获取流水号
        byte[] flowNos = ArrayUtil.cutArray(headerByte, 17, 21);
        flowNo = ByteUtil.bytesToInt(flowNos);

        //获取返回码
        byte[] responseCodes = ArrayUtil.cutArray(headerByte, 21, 25);
        responseCode = ByteUtil.bytesToInt(responseCodes);
    }

    @Override
    public void parseBodyData(ByteBuffer body, SocketRequestBean socketRequestBean) {
        // Without a request bean there is nowhere to deliver the result, so the packet is dropped
        // before any callback or cache call.
        if (socketRequestBean == null) {
            return;
        }
        JSONObject jsonData = null;
        /**
         * 如果响应码是0,走解析数据的流程
         */
        if (responseCode == 0) {
            mParam = socketRequestBean.getParam();
            mSocketRequestBean = socketRequestBean;
            // Accepts either "funcno" or "funcNo" from the request parameters; the lowercase key
            // is tried first.
            String funcNo = mParam.get("funcno");
            if (TextUtils.isEmpty(funcNo)) {
                funcNo = mParam.get("funcNo");
            }
            mQuotationPacketType = socketRequestBean.getQuotationPacketType();
            // The source url name is preferred and the plain url name is the fallback, the same
            // pattern used in getFieldBean and obtainFieldNameType.
            String url = socketRequestBean.getSrcUrlName();
            if (TextUtils.isEmpty(url)) {
                url = socketRequestBean.getUrlName();
            }
            // Lookup order is function number plus url, then function number plus packet type if
            // the request has one, otherwise function number plus socket type.
            mFunctionBean = ConfigManager.getInstance().getFunctionBean(
                    funcNo, url);
            if (mFunctionBean == null) {
                if (mQuotationPacketType != null) {
                    mFunctionBean = ConfigManager.getInstance().getFunctionBean(
                            funcNo, mQuotationPacketType);
                } else {
                    mFunctionBean = ConfigManager.getInstance().getFunctionBean(
                            funcNo, socketRequestBean.getSocketType());
                }
            }
            mIsStockIndex = mFunctionBean.isStockIndex();
            // Any exception during parsing, such as buffer underflow, an inflate failure or a
            // non-numeric repeat row count, is printed and leaves jsonData null, which is then
            // passed to the callback and the cache.
            try {
                //包体数据转成Json结构
                jsonData = parseData(body);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        /**
         * 响应码不等于0时，把错误原因写入结果
         */
        if (responseCode != 0 && jsonData != null) {
            // The known negative codes -100, -2 and -1 get specific messages; any other nonzero
            // code keeps the generic text.
            String error_info = "行情其他未知错误";
            switch (responseCode) {
                case -100:
                    error_info = "服务器正在初始化";
                    break;
                case -2:
                    error_info = "包体长度有误";
                    break;
                case -1:
                    error_info = "找不到股票代码";
                    break;

            }
            try {
                jsonData.put("error_info", error_info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //返回response
        responseCallBack(socketRequestBean, jsonData, responseCode);
        //缓存数据
        cacheData(jsonData, socketRequestBean);
        // Runs after the callback and the cache, so both see the finished result before the
        // field-list state is reset for the next packet.
        clearData();


    }

    /**
     * 清空数据否则数据会重复添加
     */
    private void clearData() {


        // Resets only the bitmap-derived lists and field name; mKCount, mOutSetCount,
        // mKFieldParamArray and the row list keep their values until the next packet overwrites
        // them.
        mFieldList = null;
        mKFieldList = null;
        mSFieldList = null;
        mHFieldList = null;
        fieldName = null;
        fieldNameType = FieldNameType.NOFIELD;
        fieldList = null;

    }

    /**
     * Builds {"errorInfo":"","errorNo":"0","results":[...]}, where results holds one entry per
     * record, either an object or an array depending on the function's mode.
     */
    private JSONObject parseData(ByteBuffer body) throws Exception {

        ByteBuffer bodyData = body;
        ArrayList<FunctionBean.OutSetBean> outSetBeens = mFunctionBean.getOutsets();
        JSONObject jsonObject = new JSONObject();

        if (msgType == 2) { //如果是压缩就解压整个包体
            //先把整个包体取出来进行解压
            if (dataLen < 0 || dataLen > body.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] infoBuf = new byte[dataLen];
            body.get(infoBuf);
            byte[] infoUnBuf = ZLibUtil.decompress(infoBuf);
            // The inflated buffer is read little-endian; an uncompressed body keeps whatever byte
            // order the caller set on it.
            bodyData = ByteBuffer.wrap(infoUnBuf);
            bodyData.order(ByteOrder.LITTLE_ENDIAN);
        }
        // Must run first: it consumes the leading out-set items and sets mOutSetCount, the field
        // lists and fieldNameType that the branches below test.
        parseOutSet(bodyData, outSetBeens, jsonObject);
        JSONArray resultArray = new JSONArray();
        ArrayList<FunctionBean.OutPutBean> outPutBeans = mFunctionBean.getOutPuts();
        ArrayList<FunctionBean.OutPutBean> towOutPutBeans = mFunctionBean.getTowOutPuts();
        // With out-set definitions, mOutSetCount records are parsed one after another from the
        // same buffer; if no "count" item is configured, mOutSetCount keeps its previous value.
        if (outSetBeens.size() > 0) {
            for (int i = 0; i < mOutSetCount; i++) {
                JSONObject bodyJson = new JSONObject();
                JSONArray bodyArray = new JSONArray();
                // A bitmap whose type name appears in the url's quotation config takes precedence
                // over the per-type lists; it is read through the output definitions if any exist,
                // otherwise through generic FIELD lookups.
                if (fieldNameType != FieldNameType.NOFIELD) {
                    mKFieldParamArray = mParam.get("field").split(":");
                    buildServerResult(fieldList);
                    if (outPutBeans != null && outPutBeans.size() > 0) {
                        buildOutPutData(outPutBeans, towOutPutBeans, bodyData, bodyArray, bodyJson);
                    } else {
                        buildFieldData(mKFieldParamArray, bodyArray, bodyData, FieldType.FIELD);
                    }


                } else if (mFieldList != null) {
                    String[] fieldArray = mParam.get("field").split(":");
                    buildServerResult(mFieldList);
                    buildFieldData(fieldArray, bodyArray, bodyData, FieldType.FIELD);
                } else if (mKFieldList != null) {

                    mKFieldParamArray = mParam.get("field").split(":");
                    buildServerResult(mKFieldList);
                    buildFieldData(mKFieldParamArray, bodyArray, bodyData, FieldType.KFIELD);
                } else if (mSFieldList != null) {
                    String[] fieldArray = mParam.get("field").split(":");
                    buildServerResult(mSFieldList);
                    buildFieldData(fieldArray, bodyArray, bodyData, FieldType.SFIELD);
                } else if (mHFieldList != null) {
                    String[] fieldArray = mParam.get("field").split(":");
                    buildServerResult(mHFieldList);
                    buildFieldData(fieldArray, bodyArray, bodyData, FieldType.HFIELD);
                } else {
                    // With no bitmap at all, the record is read purely from the configured output
                    // definitions.
                    buildOutPutData(outPutBeans, towOutPutBeans, bodyData, bodyArray, bodyJson);
                }
                addJsonToResultList(resultArray, bodyArray, bodyJson);
            }

        } else {
            // Without out-set definitions, the whole body is treated as a single record.
            JSONObject bodyJson = new JSONObject();
            JSONArray bodyArray = new JSONArray();
            buildOutPutData(outPutBeans, towOutPutBeans, bodyData, bodyArray, bodyJson);
            addJsonToResultList(resultArray, bodyArray, bodyJson);
        }
        jsonObject.put("errorInfo", "");
        jsonObject.put("errorNo", "0");
        jsonObject.put("results", resultArray);
        return jsonObject;

    }

    /**
     * 添加Json到结果List里面
     *
     * @param resultArray 最终结果的Array
     * @param bodyArray   保存Array数据结果类型
     * @param bodyJson    保存JsonObject数据结果类型
     */
    private void addJsonToResultList(JSONArray resultArray, JSONArray
            bodyArray, JSONObject bodyJson) {
        // Mode 1 functions produce named JSON objects; every other mode produces positional
        // arrays.
        if (mFunctionBean.getMode() == 1) {
            resultArray.put(bodyJson);
        } else {
            resultArray.put(bodyArray);
        }
    }

    private void buildOutPutData(ArrayList<FunctionBean.OutPutBean> outPutArray,
                                 ArrayList<FunctionBean.OutPutBean> towOutPutArray,
                                 ByteBuffer body,
                                 JSONArray jsonArray,
                                 JSONObject jsonObject) throws Exception {
        // Stored in a field so that a nested "fieldData" item in buildJsonObject can reach the
        // second-level definitions.
        towOutPutBeans = towOutPutArray;
        int index = 0;
        // Items are read strictly in definition order, because each one consumes bytes from the
        // shared buffer position.
        for (FunctionBean.OutPutBean outPutBean : outPutArray) {
            int length = outPutBean.getLength();
            String type = outPutBean.getType();
            boolean isunsign = outPutBean.isUnsign();
            if (mFunctionBean.getMode() == 1) {
                String jsonName = outPutBean.getJsonName();
                buildJsonObject(jsonObject, jsonName, type, body, length, isunsign);

            } else {

                buildJsonArray(jsonArray, type, body, length, isunsign, index);
                index++;
            }
        }


    }

    /**
     * Returns FIELD when the type name is a key of the url's fields map, else KFIELD when it is a
     * key of the K-fields map, else NOFIELD; the fields map is checked first, so a name found in
     * both maps counts as FIELD.
     */
    private FieldNameType obtainFieldNameType(String fieldName) {
        FieldNameType result = FieldNameType.NOFIELD;
        String url = mSocketRequestBean.getSrcUrlName();
        if (TextUtils.isEmpty(url)) {
            url = mSocketRequestBean.getUrlName();
        }
        QuotationConfigBean quotationConfigBean = ConfigManager.getInstance().getQuotationConfigBean(url);
        if (quotationConfigBean != null) {
            if (quotationConfigBean.getmFieldsMap() != null) {
                if (quotationConfigBean.getmFieldsMap().containsKey(fieldName)) {
                    return FieldNameType.FIELD;
                }
            }
            if (quotationConfigBean.getmKFieldsMap() != null) {
                if (quotationConfigBean.getmKFieldsMap().containsKey(fieldName)) {
                    return FieldNameType.KFIELD;
                }
            }

        }
        return result;
    }


    /**
     * Every row reuses the same list instance. Without a repeat row number there is one row; with
     * "3" there are three, so the same fields are read three times in a row. The value must parse
     * as an int, or NumberFormatException aborts the whole parse.
     */
    private void buildServerResult(ArrayList<String> fieldArray) {
        mFieldServerResultRowsList = new ArrayList<ArrayList<String>>();
        mFieldServerResultRowsList.add(fieldArray);
        if (!TextUtils.isEmpty(mFunctionBean.getRepeatRowNum())) { //走这儿说明行数是手动配置的
            int count = Integer.parseInt(mFunctionBean.getRepeatRowNum());
            for (int i = 1; i < count; i++) {
                mFieldServerResultRowsList.add(fieldArray);
            }
        }
    }

    private void buildFieldData(String[] fieldArray, JSONArray jsonArray,
                                ByteBuffer body, FieldType fieldType) throws Exception {
        // Placeholders are looked up as FIELD for every type except HFIELD.
        if (fieldType != FieldType.HFIELD)
            initJsonArray(jsonArray, fieldArray, FieldType.FIELD);
        else initJsonArray(jsonArray, fieldArray, FieldType.HFIELD);
        int i = 0;
        for (ArrayList<String> rowServerResultList : mFieldServerResultRowsList) {
            JSONObject rowObj = new JSONObject();
            // Bytes are consumed in bitmap order, that is ascending field number, whatever order
            // the caller asked for.
            for (String key : rowServerResultList) {
                FieldBean fieldBean = getFieldBean(key, fieldType);
                int length = fieldBean.getLength();
                //指数的24号字段按11字节读取
                if (mIsStockIndex && key.equals("24") && fieldType == FieldType.FIELD) {
                    length = 11;
                }
                String type = fieldBean.getType();
                buildServiceResultDataMap(rowObj, type, body, length, key);
            }
            // Output order follows the requested field list, and opt returns null for a requested
            // field that was not in the bitmap. Index i keeps counting across rows: with 3
            // requested fields and 2 rows, row two fills positions 3 to 5 after the placeholders
            // in 0 to 2.
            for (String field : fieldArray) {
                JSONArray parentArray = jsonArray;
                Object object = rowObj.opt(field);
                parentArray.put(i, object);
                i++;
            }

        }

    }

    /**
     * Reads one item at the buffer position and stores it under jsonName; length is used only by
     * the byte-array types, while numeric types read their fixed Java sizes.
     */
    private void buildJsonObject(JSONObject jsonObject, String jsonName, String type,
                                 ByteBuffer body, int length, boolean unsign) throws Exception {
        switch (type) {
            case "bool":
                byte[] boolBuf = new byte[length];
                body.get(boolBuf);
                // Only the first byte decides. Bytes are signed, so 0x01 gives true, but 0x00 and
                // 0x80 (-128) give false.
                jsonObject.put(jsonName, boolBuf[0] >= 1 ? true : false);
                break;
            case "int":
                int aInt = body.getInt();
                if (unsign) {
                    // Unsigned widening: a raw -1 is stored as 4294967295.
                    long newInt = getUnsignedInt(aInt);
                    jsonObject.put(jsonName, newInt);
                } else {
                    jsonObject.put(jsonName, aInt);
                }
                break;
            case "uint":
                int intm = body.getInt();
                long newInt = getUnsignedInt(intm);
                jsonObject.put(jsonName, newInt);
                break;
            case "count":
                // Also kept in mKCount so that a later "fieldData" item knows how many rows to
                // read.
                mKCount = body.getInt();
                jsonObject.put(jsonName, mKCount);
                break;
            case "short":
                short shortInt = body.getShort();
                jsonObject.put(jsonName, shortInt);
                break;
            case "long":
            case "longlong":
                long longInt = body.getLong();
                jsonObject.put(jsonName, longInt);
                break;
            case "float":
                float floatValue = body.getFloat();
                jsonObject.put(jsonName, floatValue);
                break;
            case "double":
                double doubleValue = body.getDouble();
                jsonObject.put(jsonName, doubleValue);
                break;
            case "byte":
                byte[] aData = new byte[length];
                body.get(aData);
                jsonObject.put(jsonName, aData[0]);
                break;
            case "char":
                byte[] bData = new byte[length];
                body.get(bData);
                // Fixed-width text is decoded as GBK and trimmed, so space or NUL padding at
                // either end is dropped.
                jsonObject.put(jsonName, new String(bData, "GBK").trim());
                break;
            case "stock":
                byte[] rData = new byte[length];
                body.get(rData);
                String stockData = new String(rData, "UTF-8");
                StringBuilder builder = new StringBuilder(stockData);
                // A colon goes in after the first two characters, e.g. "AB1234" becomes "AB:1234";
                // text shorter than two characters makes insert throw.
                builder.insert(2, ":");
                jsonObject.put(jsonName, builder.toString());
                break;
            case "fieldData":
                // A zero count gives an empty array and consumes no bytes.
                int rowNums = mKCount;
                //返回的数据是个多维数组
                JSONArray fieldJsonArray = new JSONArray();
                for (int i = 0; i < rowNums; i++) {
                    JSONArray rowArray = new JSONArray();
                    // K-field rows take precedence; second-level output rows are used only while
                    // mKFieldParamArray is null, and if both are missing each row iteration adds
                    // nothing.
                    if (mKFieldParamArray != null) {
                        initJsonArray(rowArray, mKFieldParamArray, FieldType.KFIELD);
                        // j restarts at zero for each output row but keeps counting across
                        // repeated server rows, as in buildFieldData.
                        int j = 0;
                        for (ArrayList<String> rowServerResultList : mFieldServerResultRowsList) {
                            JSONObject rowObj = new JSONObject();
                            for (String key : rowServerResultList) {
                                FieldBean fieldBean = getFieldBean(key, FieldType.KFIELD);
                                int fieldLength = fieldBean.getLength();
                                String fieldBeanType = fieldBean.getType();
                                buildServiceResultDataMap(rowObj, fieldBeanType, body, fieldLength, key);
                            }
                            for (String field : mKFieldParamArray) {
                                rowArray.put(j, rowObj.opt(field));
                                j++;
                            }
                        }
                        fieldJsonArray.put(rowArray);
                    } else if (towOutPutBeans != null) {
                        JSONArray rowDataJsonArray = new JSONArray();
                        int jj = 0;
                        for (FunctionBean.OutPutBean outPutBean : towOutPutBeans) {
                            int dataLength = outPutBean.getLength();
                            buildJsonArray(rowDataJsonArray, outPutBean.getType(), body,
                                    dataLength, outPutBean.isUnsign(), jj);
                            jj++;
                        }
                        fieldJsonArray.put(rowDataJsonArray);
                    }
                }
                jsonObject.put(jsonName, fieldJsonArray);
                break;
        }
    }

    //数组解析
    private void buildJsonArray(JSONArray jsonArray, String type,
                                ByteBuffer body, int length, boolean unsign, int index) throws Exception {
        // Uses the same decoding as buildJsonObject but appends each value positionally instead of
        // naming it.
        switch (type) {
            case "int":
                int aInt = body.getInt();
                if (unsign == true) {
                    long newInt = getUnsignedInt(aInt);
                    jsonArray.put(newInt);
                } else {
                    jsonArray.put(aInt);
                }

                break;
            case "uint":
                int intm = body.getInt();
                long newInt = getUnsignedInt(intm);
                jsonArray.put(newInt);

                break;
            // A count appends nothing and only sets the row count for a later "fieldData" item, so
            // the array holds one element fewer than the definitions that produced it.
            case "count":
                int aCount = body.getInt();
                mKCount = aCount;
                break;
            case "short":
                short shortInt = body.getShort();
                jsonArray.put(shortInt);
                break;
            case "long":
            case "longlong":
                long longInt = body.getLong();
                jsonArray.put(longInt);
                break;
            case "float":
                float floatValue = body.getFloat();
                jsonArray.put(floatValue);
                break;
            case "double":
                double doubleValue = body.getDouble();
                jsonArray.put(doubleValue);
                break;
            case "byte":
                byte[] aData = new byte[length];
                body.get(aData);
                jsonArray.put(aData[0]);
                break;
            case "char":
                byte[] bData = new byte[length];
                body.get(bData);
                jsonArray.put(new String(bData, "GBK").trim());
                break;
            case "bool":
                byte[] boolBuf = new byte[length];
                body.get(boolBuf);
                jsonArray.put(boolBuf[0] >= 1 ? true : false);
                break;
            case "stock":
                byte[] rData = new byte[length];
                body.get(rData);
                String stockData = new String(rData, "UTF-8");
                StringBuilder builder = new StringBuilder(stockData);
                builder.insert(2, ":");
                jsonArray.put(builder.toString());
                break;
            case "fieldData":
                int rowNums = mKCount;
                //返回的数据是个多维数组
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < rowNums; i++) {
                    JSONArray rowArray = new JSONArray();
                    // Unlike buildJsonObject, this branch always reads K-field rows and depends on
                    // mKFieldParamArray having been set by parseData.
                    initJsonArray(rowArray, mKFieldParamArray, FieldType.KFIELD);
                    int j = 0;
                    for (ArrayList<String> rowServerResultList : mFieldServerResultRowsList) {
                        JSONObject rowObj = new JSONObject();
                        for (String key : rowServerResultList) {
                            FieldBean fieldBean = getFieldBean(key, FieldType.KFIELD);
                            int fieldLength = fieldBean.getLength();
                            String fieldBeanType = fieldBean.getType();
                            buildServiceResultDataMap(rowObj, fieldBeanType, body, fieldLength, key);
                        }

                        for (String field : mKFieldParamArray) {
                            rowArray.put(j, rowObj.opt(field));
                            j++;
                        }
                    }
                    jsonArray2.put(rowArray);
                }
                // The whole row matrix becomes a single element of the enclosing array.
                jsonArray.put(jsonArray2);
                break;
        }
    }

    private long getUnsignedInt(int intm) {
        // Masks to the low 32 bits inside a long, e.g. -2 (0xFFFFFFFE) becomes 4294967294.
        return intm & 0x0FFFFFFFFL;
    }

    //解析输出集
    private void parseOutSet(ByteBuffer body, ArrayList<FunctionBean.OutSetBean> outSetBeens,
                             JSONObject outJson) throws Exception {

        // Items are matched on type in a fixed order; a type that matches none of the branches
        // consumes no bytes, so every later item is read from a shifted offset.
        for (int j = 0; j < outSetBeens.size(); j++) {
            FunctionBean.OutSetBean outSetBean = outSetBeens.get(j);
            String type = outSetBean.getType();
            int length = outSetBean.getLength();
            String name = outSetBean.getName();
            if (type.equals("count")) {

                // Record count used by parseData's loop.
                mOutSetCount = body.getInt();
            } else if (type.endsWith("field")) {
                // Any type ending in "field" is a bitmap of length bytes. fieldName, fieldList and
                // fieldNameType are overwritten by each such item, so the last bitmap wins.
                byte[] bData = new byte[length];
                body.get(bData);
                fieldName = type;
                fieldList = parseFieldBytes(bData);
                fieldNameType = obtainFieldNameType(type);
                // The type-specific list is set only for these four exact names; any other
                // "...field" type updates only the shared bitmap state.
                if (type.equals("field")) {
                    mFieldList = parseFieldBytes(bData);
                } else if (type.equals("kfield")) {
                    mKFieldList = parseFieldBytes(bData);
                } else if (type.equals("sfield")) {
                    mSFieldList = parseFieldBytes(bData);
                } else if (type.equals("hfield")) {
                    mHFieldList = parseFieldBytes(bData);
                }
            } else if (type.equals("bool")) {
                byte[] bData = new byte[length];
                body.get(bData);
                outJson.put(name,bData[0] >= 1 ? true : false);
            } else if (name.equals("StockKey") && type.equals("char")) {
                //跳过StockKey字节
                byte[] rData = new byte[length];
                body.get(rData);
            } else if (type.equals("int")) {
                // Out-set ints are stored signed, with no unsigned option.
                int aValue = body.getInt();
                outJson.put(name, aValue);
            } else if (type.equals("short")) {
                short cValue = body.getShort();
                outJson.put(name, cValue);
            } else if (type.equals("long")) {
                long pValue = body.getLong();
                outJson.put(name, pValue);
            } else if (type.equals("float")) {
                float pValue = body.getFloat();
                outJson.put(name, pValue);
            } else if (type.equals("double")) {
                double qValue = body.getDouble();
                outJson.put(name, qValue);
            } else if (type.equals("byte")) {
                byte[] byteValue = new byte[length];
                body.get(byteValue);
                outJson.put(name, byteValue[0]);
            }else if (type.equals("char")) {
                byte[] byteValue = new byte[length];
                body.get(byteValue);
                // Decoded as GBK and trimmed, like the char items in the output readers.
                outJson.put(name,new String(byteValue, "GBK").trim());
            } else if (type.equals("stock")) {
                byte[] byteValue = new byte[length];
                body.get(byteValue);
                String value = new String(byteValue, "UTF-8");
                StringBuilder builder = new StringBuilder(value);
                builder.insert(2, ":");
                outJson.put(name,builder.toString());
            }

        }
    }

    /*
     * 解码并获取字段bytes中字段编码
     */
    private ArrayList<String> parseFieldBytes(byte[] fieldBytes) {
        // Bit 7 of byte 0 is field 1, and bit 0 of byte n is field 8n+8; set bits are collected in
        // ascending order. E.g. the bytes 0xA0 and 0x01 give "1", "3" and "16".
        ArrayList<String> fieldList = new ArrayList<String>();

        for (int i = 0; i < fieldBytes.length; i++) {
            for (int j = 7; j >= 0; j--) {
                int code = (fieldBytes[i] >> j) & 1;
                if (code == 1) {
                    fieldList.add(String.valueOf(i * 8 + (7 - j) + 1));
                }
            }
        }

        return fieldList;
    }

    private void buildServiceResultDataMap(JSONObject rowObj, String fieldBeanType,
                                           ByteBuffer body, int fieldLength, String key) throws Exception {
        // Stores one value in rowObj under its field number. A "count" puts nothing in rowObj and
        // only updates mKCount. "int" has no unsigned option here, and "longlong" is not among the
        // cases, so a field of that type consumes no bytes.
        switch (fieldBeanType) {
            case "count":
                int aCount = body.getInt();
                mKCount = aCount;
                break;
            case "int":
                int aInt = body.getInt();
                rowObj.put(key, aInt);
                break;
            case "uint":
                int intm = body.getInt();
                long newInt = getUnsignedInt(intm);
                rowObj.put(key, newInt);
                break;
            case "short":
                short shortInt = body.getShort();
                rowObj.put(key, shortInt);
                break;
            case "long":
                long longInt = body.getLong();
                rowObj.put(key, longInt);
                break;
            case "float":
                float floatValue = body.getFloat();
                rowObj.put(key, floatValue);
                break;
            case "double":
                double doubleValue = body.getDouble();
                rowObj.put(key, doubleValue);
                break;
            case "byte":
                byte[] aData = new byte[fieldLength];
                body.get(aData);
                rowObj.put(key, aData[0]);
                break;
            case "char":
                byte[] bData = new byte[fieldLength];
                body.get(bData);
                rowObj.put(key, new String(bData, "GBK").trim());
                break;
            case "bool":
                byte[] boolBuf = new byte[fieldLength];
                body.get(boolBuf);
                rowObj.put(key,boolBuf[0] >= 1 ? true : false);
                break;
            case "stock":
                byte[] rData = new byte[fieldLength];
                body.get(rData);
                String stockData = new String(rData, "UTF-8");
                StringBuilder builder = new StringBuilder(stockData);
                builder.insert(2, ":");
                rowObj.put(key, builder.toString());
                break;

        }
    }

    /**
     * 初始化json数组
     *
     * @param jsonArray 要填充默认值的数组
     * @param keyArray  字段编号
     */
    private void initJsonArray(JSONArray jsonArray, String[] keyArray, final FieldType fieldType) {
        // One placeholder per requested field, so that later put(i, ...) calls replace values by
        // position: "-" for char, false for bool and the string "0" for everything else.
        for (String key : keyArray) {
            FieldBean fieldBean = getFieldBean(key, fieldType);
            String type = fieldBean.getType();
            if ("char".equals(type)) {
                jsonArray.put("-");
            } else if ("bool".equals(type)) {
                jsonArray.put(false);
            } else {
                jsonArray.put("0");
            }
        }

    }

    private FieldBean getFieldBean(String key, final FieldType fieldType) {
        FieldBean fieldBean = null;
        String url = mSocketRequestBean.getSrcUrlName();
        if (TextUtils.isEmpty(url)) {
            url = mSocketRequestBean.getUrlName();
        }
        // 先通过查询字段名对应的功能号查字段
        fieldBean = ConfigManager.getInstance().getFieldsBean(url, fieldName, key);
        if (fieldBean != null) {
            return fieldBean;
        }
        //如果为空走默认流程
        switch (fieldType) {
            case FIELD:
                if (mQuotationPacketType != null) {
                    fieldBean = ConfigManager.getInstance().getFieldBean(key, mQuotationPacketType);
                } else {
                    fieldBean = ConfigManager.getInstance().getFieldBean(key, mSocketRequestBean.getSocketType());
                }
                break;
            case KFIELD:
                // K-field defaults are always keyed by socket type, even when the request carries
                // a packet type.
                fieldBean = ConfigManager.getInstance().getKFieldBean(key, mSocketRequestBean.getSocketType());
                break;
            case HFIELD:
                if (mQuotationPacketType != null) {
                    fieldBean = ConfigManager.getInstance().getHFieldBean(key, mQuotationPacketType);
                } else {
                    fieldBean = ConfigManager.getInstance().getHFieldBean(key, mSocketRequestBean.getSocketType());
                }
                break;
            case SFIELD:
                if (mQuotationPacketType != null) {
                    fieldBean = ConfigManager.getInstance().getSFieldBean(key, mQuotationPacketType);
                } else {
                    fieldBean = ConfigManager.getInstance().getSFieldBean(key, mSocketRequestBean.getSocketType());
                }
                break;
        }
        // Null when neither lookup finds a definition for the key.
        return fieldBean;
    }

    @Override
    public int returnHeaderLength() {
        // Size of the header handed to parseHeaderData; every slice read there ends at byte 25,
        // inside this size.
        return 33;
    }
}
