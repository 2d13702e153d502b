/*
 * Builds subscription, cancel and heartbeat packages and appends each to
 * TcpClient.sParameterQueue, recording the last subscribed codes, package and subscription type in
 * public static fields shared by all callers. Subscription bodies are little-endian: an int type,
 * an int count, then fixed-width code slots, 32 bytes in sendSubQQQHRequest and 8 in
 * sendSubRequest.
 */
package com.android.jalvirex.framework.push.utils;

import android.text.TextUtils;

import com.android.jalvirex.framework.push.TcpClient;
import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.interfaces.IPriceProtocolMsg;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SubscribePrice {

    /**
     * Replaced by each successful subscribe call and set to null by cancelRequest, so readers must
     * handle null.
     */
    public static List<String> mList = new ArrayList<String>();
    public static final String TAG = "======socket=======";
    /**
     * Set only by the two subscribe paths; cancelRequest leaves it holding the last subscription.
     */
    public static BusinessPackage LAST_PACKAGE;
    /**
     * Written by sendSubRequest(int, List) before validation, so it changes even when nothing is
     * sent.
     */
    public static int subType;


    /**
     * 发送行情订阅请求，每个代码占32字节
     */
    public static void sendSubQQQHRequest(List<String> list) {
        if (list != null && list.size() > 0) {

            // Keeps the caller's list object itself, not a copy, so later changes to it show
            // through mList.
            mList = list;

            BusinessPackHead bph = new BusinessPackHead();
            bph.setMsgType(IPriceProtocolMsg.MSG_SUB_PRICE_REQUEST);
            bph.setDataLen(8 + 32 * list.size());

            byte[] arry = new byte[32 * list.size()];
            // Copies each code into its own 32-byte slot, zero-padded, keeping at most 32 bytes of
            // each code.
            for (int i = 0, len = list.size(); i < len; i++) {
                if (!TextUtils.isEmpty(list.get(i))) {
                    byte[] code = list.get(i).getBytes();
                    System.arraycopy(code, 0, arry, 32 * i, Math.min(code.length, 32));
                }
            }

            ByteBuffer bb = ByteBuffer.allocate(8 + 32 * list.size());
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // The type field is always 0 here; e.g. two codes make an 8 + 64 = 72-byte body.
            bb.putInt(0);
            bb.putInt(list.size());
            bb.put(arry);
            ((Buffer) bb).flip();
            BusinessPackage businessPackage = new BusinessPackage();
            businessPackage.setHead(bph);
            businessPackage.setBody(bb);
            LAST_PACKAGE = businessPackage;
            TcpClient.sParameterQueue.add(businessPackage);
        }
    }

    /**
     * 发送订阅行情的请求
     *
     * @param stocks 股票数组字符串
     */
    public static void sendSubRequest(Collection<String> stocks) {
        // stocks must not be null here, since toArray is called on it; the List overload below
        // ignores null instead.
        List<String> subList = Arrays.asList(stocks.toArray(new String[]{}));
        sendSubRequest(0, subList);
    }

    public static void sendSubRequest(List<String> list) {
        sendSubRequest(0, list);
    }

    public static void sendSubRequest(int subType, List<String> stocks) {
        SubscribePrice.subType = subType;
        if (stocks != null && !stocks.isEmpty()) {
            List<String> subList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < stocks.size(); i++) {
                String s = stocks.get(i);
                // Keeps only non-empty codes of exactly 8 characters; e.g. ["AB123456", "", "ABC"]
                // keeps just the first.
                if (!TextUtils.isEmpty(s) && s.length() == 8) {
                    subList.add(s);
                    stringBuilder.append(s);
                }
            }
            // If no code passes, returns early and mList keeps its previous value.
            if (subList.isEmpty()) {
                return;
            } else {
                mList = subList;
            }

            BusinessPackHead bph = new BusinessPackHead();
            bph.setMsgType(IPriceProtocolMsg.MSG_SUB_PRICE_REQUEST);
            bph.setDataLen(8 + 8);

            byte[] arry = new byte[8 * subList.size()];
            // Takes the first 8 × count bytes of the concatenated codes, which is all of them when
            // each character encodes to one byte.
            System.arraycopy(stringBuilder.toString().getBytes(), 0, arry, 0, 8 * subList.size());

            ByteBuffer bb = ByteBuffer.allocate(8 + 8 * subList.size());
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(subType);
            bb.putInt(subList.size());
            bb.put(arry);
            ((Buffer) bb).flip();
            BusinessPackage businessPackage = new BusinessPackage();
            businessPackage.setHead(bph);
            businessPackage.setBody(bb);
            LAST_PACKAGE = businessPackage;
            TcpClient.sParameterQueue.add(businessPackage);

        }
    }

    public static void cancelRequest() {
        // Clears mList before queuing a header-only cancel package; packRequest writes it as ten
        // bytes with length 0.
        mList = null;
        BusinessPackHead bph = new BusinessPackHead();
        bph.setMsgType(IPriceProtocolMsg.MSG_CANCEL_PRICE_REQUEST);
        bph.setDataLen(0);
        BusinessPackage businessPackage = new BusinessPackage();
        businessPackage.setHead(bph);
        businessPackage.setBody(null);
        TcpClient.sParameterQueue.add(businessPackage);
    }

    public static void cancelAnswer() {
        BusinessPackHead bph = new BusinessPackHead();
        bph.setMsgType(IPriceProtocolMsg.MSG_CANCEL_PRICE_RESPONSE);
        bph.setDataLen(4);
        BusinessPackage businessPackage = new BusinessPackage();
        businessPackage.setHead(bph);
        businessPackage.setBody(null);
        TcpClient.sParameterQueue.add(businessPackage);
    }

    public static void xtbMsgRequest() {
        LOG.i(" ==== 发送心跳连接 ===== ");
        // Header-only package with message type 0, which the log line labels a heartbeat; the body
        // stays null, so its length field is 0.
        BusinessPackHead bph = new BusinessPackHead();
        bph.setMsgType(0);
        bph.setDataLen(0);
        BusinessPackage businessPackage = new BusinessPackage();
        businessPackage.setHead(bph);
        TcpClient.sParameterQueue.add(businessPackage);
    }

}
