/*
 * Builds a quotation request packet. The constructor copies the request parameters with lowercased
 * keys and looks up a FunctionBean config by function number. That lookup tries the url name
 * first, then the quotation packet type, then the socket type. The bean's byte function number
 * supplies both the branch id (its first digit) and the short function number for the header.
 * packingBody walks the bean's inputs in order: it looks up each value by its jsonName or falls
 * back to the input's default, then encodes it by the input's type and length. packingHeader
 * writes a "TK"-prefixed header in the same field order as the trade packet.
 */
package com.android.jalvirex.framework.network.packet;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.config.FunctionBean;
import com.android.jalvirex.framework.config.FunctionBean.InputBean;
import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QuotationRequestPacket extends RequestPacket {
    private FunctionBean mFunctionBean;
    private short mQuotationFuncNo;

    public QuotationRequestPacket(SocketRequestBean requestBean) {
        super(requestBean);

        // Keys are copied in lowercase. Two keys differing only by case collapse into one, and
        // which value survives depends on HashMap iteration order. A null param map yields an
        // empty map.
        HashMap<String, String> paramMap = requestBean.getParam();
        HashMap<String, String> params = new HashMap<String, String>();
        if (paramMap != null) {
            Iterator<String> it = paramMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = paramMap.get(key);
                params.put(key.toLowerCase(), value);//服务请求的是小写字母 重要
            }
        }
        mParam = params;
        // The source url name is preferred for the config lookup. The plain url name is used only
        // when the source url name is null or empty.
        String srcUrlName = requestBean.getSrcUrlName();
        String url = "";
        if (TextUtils.isEmpty(srcUrlName)) {
            url = requestBean.getUrlName();
        } else {
            url = srcUrlName;
        }

        mFunctionBean = ConfigManager.getInstance().getFunctionBean(mJsonFuncNo, url);
        // When the url lookup fails, the lookup falls back to the request's quotation packet type,
        // or to the inherited socket type when no packet type is set.
        if (mFunctionBean == null) {
            QuotationPacketType packetType = requestBean.getQuotationPacketType();
            if (packetType != null) {
                mFunctionBean = ConfigManager.getInstance().getFunctionBean(mJsonFuncNo, packetType);
            } else {
                mFunctionBean = ConfigManager.getInstance().getFunctionBean(mJsonFuncNo, mSocketType);
            }
        }

        // byteFuncNo must parse as a short. For "20003" the branch id is 2 and the function number
        // is 20003; values outside -32768 to 32767 throw NumberFormatException.
        String byteFuncNo = mFunctionBean.getByteFuncNo();
        mBranchId = Short.parseShort(byteFuncNo.substring(0, 1));
        mQuotationFuncNo = Short.parseShort(byteFuncNo);///是快照 分时等 byte 功能号
    }


    /**
     * A value containing "|" is split, and each part is encoded with the same type and length and
     * then concatenated. For example, "5|6" with type int gives two int encodings back to back.
     */
    private byte[] buildByteArray(String dataType, String value, int length) {

        byte[] valueByte = new byte[0];

        if (value.contains("|")) {

            String[] valuess = value.split("\\|");
            for (String val : valuess) {
                byte[] singleByte = buildSingleByteArray(dataType, val, length);
                valueByte = ArrayUtil.addArray(valueByte, singleByte);
            }
        } else {

            valueByte = buildSingleByteArray(dataType, value, length);

        }

        return valueByte;
    }

    /**
     * Chooses the encoding by type name. int, count, short, long, float and double parse the value
     * and take their size from ByteUtil, ignoring length. byte, char and bool fill a zero array of
     * exactly length bytes, and type, field, stocks and kline go to the helpers below. A type that
     * assigns nothing returns the initial single zero byte.
     */
    private byte[] buildSingleByteArray(String dataType, String value, int length) {
        byte[] valueByte = new byte[1];
        if (dataType.equals("int")) {
            valueByte = ByteUtil.intToBytes(Integer.parseInt(value));
        } else if (dataType.equals("short")) {
            valueByte = ByteUtil.shortToBytes(Short.parseShort(value));
        } else if (dataType.equals("long")) {
            valueByte = ByteUtil.longToBytes(Long.parseLong(value));
        } else if (dataType.equals("float")) {
            valueByte = ByteUtil.floatToBytes(Float.parseFloat(value));
        } else if (dataType.equals("double")) {
            valueByte = ByteUtil.doubleToBytes(Double.parseDouble(value));
        } else if (dataType.equals("byte")) {
            valueByte = new byte[length];
            // Only the low eight bits of the parsed int are stored, in the first byte, with the
            // rest left zero. For example, "300" is stored as 44. length must be at least 1.
            valueByte[0] = (byte) Integer.parseInt(value);

        } else if (dataType.equals("char")) {
            valueByte = new byte[length];
            // The GBK text is left-aligned and zero-padded. If its GBK bytes are longer than
            // length, arraycopy throws IndexOutOfBoundsException.
            byte[] clone = StringUtils.getBytesGBK(value);
            System.arraycopy(clone, 0, valueByte, 0, clone.length);
        } else if (dataType.equals("bool")) {
            valueByte = new byte[length];
            // parseBoolean accepts only "true", in any letter case. Every other string, including
            // "1", stores 0.
            if (Boolean.parseBoolean(value)) {
                valueByte[0] = 1;
            } else {
                valueByte[0] = 0;
            }
        } else if (dataType.equals("type")) {
            valueByte = buildTypeByteArray(value, length);
        } else if (dataType.endsWith("field")) {
            valueByte = buildFieldByteArray(value, length);
        } else if (dataType.equals("stocks")) {
            valueByte = buildStocksTypeByteArray(value, length);
        } else if (dataType.equals("stock")) {

        } else if (dataType.equals("kline")) {
            valueByte = buildKLineTypeByteArray(value, length);
        } else if (dataType.equals("count")) {
            valueByte = ByteUtil.intToBytes(Integer.parseInt(value));
        }

        return valueByte;

    }

    //127:10:1
    private byte[] buildFieldByteArray(String value, int length) {
        // Field numbers are 1-based bit positions, with the most significant bit first in each
        // byte. For "127:10:1": 127 is index 126 and sets mask 0x02 in byte 15, 10 is index 9 and
        // sets 0x40 in byte 1, and 1 is index 0 and sets 0x80 in byte 0. length must exceed the
        // highest index divided by 8, or the write throws.
        byte[] valueByte = new byte[length];
        String[] values = value.split(":");
        for (int i = 0; i < values.length; i++) {
            String valueNo = values[i];
            int valueInt = Integer.parseInt(valueNo) - 1;
            byte result = (byte) (1 << (7 - valueInt % 8));
            valueByte[valueInt / 8] = (byte) (valueByte[valueInt / 8] | result);

        }
        return valueByte;
    }

    private byte[] buildKLineTypeByteArray(String value, int length) {
        // "day", "week" and "month" map to the ints 1, 2 and 3. Any other value returns length
        // zero bytes instead.
        byte[] valueByte = new byte[length];
        if (value.equals("day")) {
            valueByte = ByteUtil.intToBytes(1);
        } else if (value.equals("week")) {
            valueByte = ByteUtil.intToBytes(2);
        } else if (value.equals("month")) {
            valueByte = ByteUtil.intToBytes(3);
        }

        return valueByte;
    }

    private byte[] buildStocksTypeByteArray(String value, int length) {//11111111111-688564|11111111111-139987
        // Each entry has its colons removed, is GBK-encoded, and is then truncated or zero-padded
        // to exactly length bytes. For example, "AB:12" with length 8 becomes "AB12" followed by
        // four zero bytes. Entries are concatenated, so n entries take n times length bytes, and
        // an empty value gives one all-zero entry.
        byte[] valueByte = new byte[length];

        String[] values = value.split("\\|");
        for (int i = 0; i < values.length; i++) {
            String valuesNo = values[i];
            String replace = valuesNo.replace(":", "");
            byte[] valueNoByte = StringUtils.getBytesGBK(replace);

            byte[] byteTemp = null;

            if (i >= 1) {
                byteTemp = new byte[length];
                if (length < valueNoByte.length) {
                    System.arraycopy(valueNoByte, 0, byteTemp, 0, length);
                } else {
                    System.arraycopy(valueNoByte, 0, byteTemp, 0, valueNoByte.length);

                }
                valueByte = ArrayUtil.addArray(valueByte, byteTemp);
            } else {
                valueByte = new byte[length];
                if (length < valueNoByte.length) {
                    System.arraycopy(valueNoByte, 0, valueByte, 0, length);
                } else {
                    System.arraycopy(valueNoByte, 0, valueByte, 0, valueNoByte.length);

                }
            }
        }

        return valueByte;
    }

    //120:2:2
    private byte[] buildTypeByteArray(String value, int length) {
        // Works like buildFieldByteArray, but positions are 0-based. For "120:2:2", 120 sets mask
        // 0x80 in byte 15 and 2 sets 0x20 in byte 0; the repeated 2 changes nothing because OR is
        // idempotent.
        byte[] valueByte = new byte[length];
        String[] values = value.split(":");
        for (int i = 0; i < values.length; i++) {
            String valueNo = values[i];
            int valueInt = Integer.parseInt(valueNo);
            byte result = (byte) (1 << (7 - valueInt % 8));
            valueByte[valueInt / 8] = (byte) (valueByte[valueInt / 8] | result);

        }
        return valueByte;
    }

    @Override
    public byte[] packingBody() throws Exception {
        byte[] packetBody = new byte[0];

        // The body layout follows the order of inputs in the function config, with each input's
        // bytes placed directly after the previous one.
        ArrayList<InputBean> inputs = mFunctionBean.getInputs();
        for (int i = 0; i < inputs.size(); i++) {
            InputBean inputBean = inputs.get(i);

            int inputBeanLength = inputBean.getLength();
            String type = inputBean.getType();
            String jsonName = inputBean.getJsonName();
            // mParam keys were lowercased in the constructor, so a jsonName containing capitals
            // never matches and always takes the default value.
            String jsonValue = mParam.get(jsonName);
            if (jsonValue == null) {
                jsonValue = inputBean.getDefaultValue();
            }

            byte[] packetTemp = null;
            // The first input's bytes start the body and later ones are appended. The result is
            // the same as appending everything to the initial empty array.
            if (i >= 1) {
                packetTemp = buildByteArray(type, jsonValue, inputBeanLength);
                packetBody = ArrayUtil.addArray(packetBody, packetTemp);
            } else {
                packetBody = buildByteArray(type, jsonValue, inputBeanLength);

            }
        }
        return packetBody;
    }


    @Override
    public byte[] packingHeader() {

        // Uses the same field order as the trade header, except for the "TK" prefix, a
        // message-type byte fixed at 0, and a function number written as a short instead of an
        // int.
        byte[] preFixBytes = "TK".getBytes();
        byte[] canRoBytes = ByteUtil.intToBytes(0x00010000);//重要，为protocol 这个值要跟服务端匹配
        byte[] protocolTypeBytes = new byte[1];
        protocolTypeBytes[0] = 0;//重要,这个值是跟服务端匹配
        byte[] dataLenBytes = ByteUtil.intToBytes(mDataLength);
        byte[] origLenBytes = ByteUtil.intToBytes(mDataLength);

        byte[] branchNoBytes = ByteUtil.shortToBytes(mBranchId);

        byte[] tradeFuncNoBytes = ByteUtil.shortToBytes(mQuotationFuncNo);//行情功能号
        byte[] subSysNoBytes = ByteUtil.intToBytes(mFlowNo);
        byte[] fundAccountBytes = ByteUtil.intToBytes(0);

        byte[] packetbody = ArrayUtil.addArray(preFixBytes, canRoBytes);
        packetbody = ArrayUtil.addArray(packetbody, protocolTypeBytes);
        packetbody = ArrayUtil.addArray(packetbody, dataLenBytes);
        packetbody = ArrayUtil.addArray(packetbody, origLenBytes);
        packetbody = ArrayUtil.addArray(packetbody, branchNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, tradeFuncNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, subSysNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, fundAccountBytes);

        byte[] channelbytes = buildServerChannelToHeader(8);
        packetbody = ArrayUtil.addArray(packetbody, channelbytes);

        return packetbody;
    }

}
