/*
 * Builds the byte packets sent over a socket. The constructor reads the request bean's params,
 * header, msgType, socket type, sequence and funcNo into fields. Subclasses supply packingBody and
 * packingHeader, and sendPacket writes the header and then the body in one write. The two body
 * helpers turn a message string into bytes by msgType, picking plain, AES, zlib or SM4 and the
 * order of compression and encryption. normalEncryptToBody also records the length before the last
 * transform in mOrigDataLen. buildServerChannelToHeader builds a fixed-length trailer from the
 * serverChannel config item.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.thinkive.framework.network.packet.IPacket;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.thinkive.framework.util.SM4Util;
import com.android.jalvirex.framework.util.ZLibUtil;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * 请求数据包的抽象基类,主要封装打包的属性,行为
 * <p>
 */

public abstract class RequestPacket implements IPacket {
    /**
     * 流水号，用于处理数包分发
     */
    protected int mFlowNo;
    /**
     * 存放封包参数，以key,value形式存放
     */
    protected HashMap<String, String> mParam;
    /**
     * 用来控制Packet采用打包方式
     */
    protected int mMsgType = 0;
    /**
     * Packet数据封包后，数据包体的长度
     */
    protected int mDataLength;
    /**
     * 对此Packet数据进行Zlib压缩和加密之后，源数据的长度
     */
    protected int mOrigDataLen;
    /**
     * 原始的Json协议中的funcNo
     */
    protected String mJsonFuncNo;
    /**
     * socket的类型
     */
    protected SocketType mSocketType = null;
    /**
     * 业务分类，由子类取funcNo的第一个字符
     */
    protected short mBranchId;
    /**
     * 请求头参数，以key,value形式存放
     */
    protected HashMap<String, String> mHeader;

    /**
     * 构造方法
     *
     * @param requestBean 封包需要的bean
     */
    public RequestPacket(SocketRequestBean requestBean) {
        mParam = requestBean.getParam();
        // 提取请求头及打包方式
        mHeader = requestBean.getHeader();
        // A missing or non-numeric msgType leaves the packet in mode 0, with no compression and no
        // encryption. For example, "abc" fails parseInt and falls back to 0.
        if (mHeader != null && mHeader.get("msgType") != null) {
            try {
                mMsgType = Integer.parseInt(mHeader.get("msgType"));
            } catch (Exception e) {
                mMsgType = 0;
            }
        }
        mSocketType = requestBean.getSocketType();
        // 请求数据包流水号
        mFlowNo = requestBean.getSequence();
        // 添加funcNo
        mJsonFuncNo = mParam.get("funcNo");
        // The lowercase "funcno" key is tried only when the "funcNo" value is null or empty.
        if (TextUtils.isEmpty(mJsonFuncNo)) {
            mJsonFuncNo = mParam.get("funcno");
        }
    }

    /**
     * Uses the default trailer length of 16 bytes: one leading byte, two channel bytes and 13 zero
     * bytes.
     */
    protected byte[] buildServerChannelToHeader() {
        return buildServerChannelToHeader(16);
    }

    /**
     * 得到当次请求的流水号
     */

    public int getFlowNo() {
        return mFlowNo;
    }

    /**
     * 按照Json的标准对数据进行处理
     *
     * @param msgType    打包方式
     * @param message    待处理信息
     * @param encryptKey 加密密钥
     * @return 处理后的待处理信息
     * @throws Exception 编码或加密异常
     */

    protected byte[] normalEncryptToBody(int msgType, String message, String encryptKey)
            throws Exception {
        // A msgType outside 0 to 7 matches no branch, so this empty array is returned and
        // mOrigDataLen keeps its earlier value.
        byte[] data = new byte[0];
        // 将需要发送的字符串转换成byte数组
        // 需要将此byte数组按照msgType字节定义的格式进行处理
        if (msgType == 0) {
            // 无zlib，无加密
            data = message.getBytes("GBK");
            // In mode 0 the original length equals the body length, because the GBK bytes are sent
            // unchanged.
            mOrigDataLen = data.length;
        } else if (msgType == 1) {
            // 无zlib，有加密
            byte[] key = encryptKey.getBytes();
            data = AESUtil.encrypt(message.getBytes("GBK"), key);
            mOrigDataLen = message.getBytes("GBK").length;
        } else if (msgType == 2) {
            // 有zlib,无加密
            data = ZLibUtil.compress(message.getBytes("GBK"));
            mOrigDataLen = message.getBytes("GBK").length;
        } else if (msgType == 3) {
            // 有zlib,有加密 加密->zlib
            byte[] key = encryptKey.getBytes();
            byte[] i = AESUtil.encrypt(message.getBytes("GBK"), key);
            // In mode 3 the recorded original length is the AES output length, which is the size
            // that goes into zlib, not the plaintext size.
            mOrigDataLen = i.length;
            data = ZLibUtil.compress(i);
        } else if (msgType == 4) {
            // 有zlib,有加密 zlib->加密
            mOrigDataLen = message.getBytes("GBK").length;
            // Mode 4 compresses first and then encrypts with AES, so mOrigDataLen is the GBK
            // plaintext length set just above.
            data = AESUtil.encrypt(ZLibUtil.compress(message.getBytes("GBK")),
                    encryptKey.getBytes());

        } else if (msgType == 5) {
            // 无zlib 有加密GBK
            data = SM4Util.builder(encryptKey).encryptData_ECB_Bytes(
                    message.getBytes("GBK"));
            mOrigDataLen = message.getBytes("GBK").length;
        } else if (msgType == 6) {
            // 有zlib,有加密  加密->zlib
            byte[] SM4_Data = SM4Util.builder(encryptKey)
                    .encryptData_ECB_Bytes(message.getBytes("GBK"));
            // Mode 6 matches mode 3 with SM4 in place of AES: the recorded length is the SM4
            // output length before compression.
            mOrigDataLen = SM4_Data.length;
            data = ZLibUtil.compress(SM4_Data);
        } else if (msgType == 7) {
            // 有zlib,有加密  zlib->加密
            mOrigDataLen = message.getBytes("GBK").length;
            // Mode 7 compresses the GBK bytes first and then SM4-encrypts the compressed bytes.
            byte[] zlibd = ZLibUtil.compress(message.getBytes("GBK"));
            data = SM4Util.builder(encryptKey).encryptData_ECB_Bytes(zlibd);
        }

        return data;
    }

    /**
     * packingBody runs first so that mDataLength holds the body length when packingHeader writes
     * it. If the calls were swapped, the header would carry the earlier value, which starts at 0.
     */
    public void sendPacket(OutputStream outputStream) throws Exception {
        byte[] bytes = packingBody();
        mDataLength = bytes.length;
        outputStream.write(ArrayUtil.addArray(packingHeader(), bytes));
        outputStream.flush();
    }

    /**
     * 简单打包接口，除SM4外使用默认编码
     */
    protected byte[] simpleEncryptToBody(int msgType, String message, String encryptKey)
            throws Exception {
        // Modes 0 to 4 use the platform default charset, while modes 5 and 6 use GBK. Only mode 7
        // updates mOrigDataLen; every other mode leaves it as it was.
        byte[] data = new byte[0];
        if (msgType == 0) {
            // 无zlib，无加密
            data = message.getBytes();
        } else if (msgType == 1) {
            // 无zlib，有加密
            byte[] key = encryptKey.getBytes();
            data = AESUtil.encrypt(message.getBytes(), key);
        } else if (msgType == 2) {
            // 有zlib,无加密
            data = ZLibUtil.compress(message.getBytes());
        } else if (msgType == 3) {
            // 有zlib,有加密 加密->zlib
            byte[] key = encryptKey.getBytes();
            byte[] i = AESUtil.encrypt(message.getBytes(), key);
            data = ZLibUtil.compress(i);
        } else if (msgType == 4) {
            data = AESUtil.encrypt(ZLibUtil.compress(message.getBytes()),
                    encryptKey.getBytes());
        } else if (msgType == 5) {
            // 无zlib 有加密
            data = SM4Util.builder(encryptKey).encryptData_ECB_Bytes(
                    message.getBytes("GBK"));
        } else if (msgType == 6) {
            // 有zlib,有加密  加密->zlib
            data = ZLibUtil.compress(SM4Util.builder(encryptKey)
                    .encryptData_ECB_Bytes(message.getBytes("GBK")));

        } else if (msgType == 7) {
            //有zlib,有加密  zlib->加密
            mOrigDataLen = message.getBytes().length;
            byte[] zlibBytes = ZLibUtil.compress(message.getBytes());
            data = SM4Util.builder(encryptKey).encryptData_ECB_Bytes(zlibBytes);
        }
        return data;

    }

    /**
     * @param mobHeadLength 默认头长度
     */
    protected byte[] buildServerChannelToHeader(int mobHeadLength) {
        String mServerChannel;
        short serverChannel = 0;
        mServerChannel = ConfigManager.getInstance().getItemConfigValue("serverChannel");
        // An absent or empty serverChannel, or one that cannot be parsed as a short (e.g.
        // "70000"), leaves the channel at 0. The parse error is printed, not thrown.
        if (!TextUtils.isEmpty(mServerChannel)) {
            try {
                serverChannel = Short.parseShort(mServerChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] value = new byte[1];
        // The trailer always starts with byte 2, followed by the channel as the two bytes from
        // ByteUtil.shortToBytes.
        value[0] = 2;
        short tempServerChannel = serverChannel;
        value = ArrayUtil.addArray(value, ByteUtil.shortToBytes(tempServerChannel));
        // Pads the trailer up to mobHeadLength: with 16 that is 1 + 2 + 13 = 16 bytes. A
        // mobHeadLength below 3 gives a negative size and throws NegativeArraySizeException.
        byte[] temp = new byte[mobHeadLength - 3];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = 0;
        }
        value = ArrayUtil.addArray(value, temp);
        return value;
    }
}
