/*
 * Shared base for socket response handlers. Subclasses fill the protected fields from a binary
 * header: flow number, function number, message type, body length, response code and signature.
 * They then read the body, turn it into JSON with decryptResponseDatas, and pass it to
 * responseCallBack and cacheData. responseCallBack clears the request's timer and queue entry by
 * flow number, then gives the JSON to the request's listener. A -4003 code with a stored login
 * request can instead start an automatic re-login that parks the request in the connection
 * manager's wait list. pushMessageHandler sends unsolicited messages out as local broadcasts.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.cache.Cache;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.NetWorkTipsManager;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketResponseListener;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.SM4Util;
import com.android.jalvirex.framework.util.ZLibUtil;

import org.json.JSONObject;

public abstract class ResponsePacketHandler implements IPacketHandler {

    /**
     * Action of the local broadcast sent by pushMessageHandler; receivers must register for this
     * exact string.
     */
    static final String TRADE_PUSH_INFO = "com.jalvirex.trade.push.info";
    private String tag;
    protected int msgType;
    protected int dataLen;
    protected int origDataLen;
    protected int responseCode;

    /**
     * Links a response to its request: removeRequestTimer and removeRequest are keyed on it,
     * cacheData needs it to be zero or more, and the subclasses treat -1 as a push message.
     */
    protected int flowNo;

    protected String signature;

    protected int funcNo;

    /**
     * Set by the subclass constructors or setConnectManager. responseCallBack checks it for null,
     * and onUnLoginError is only reached after that check has passed.
     */
    ConnectManager mConnectManager;

    /**
     * 未登录，重新登录，处理登录响应
     */
    private void onUnLoginError(final SocketRequestBean response) {
        // Marks that a re-login is under way; the listener attached below clears the mark again on
        // both failure and reply.
        mConnectManager.setIsCaseLogout(true);
        Log.w("未登录，重新发起登录请求！");
        if (mConnectManager.isCaseLogout()) {
            // The stored login request is reused, and its listener is replaced so that the
            // re-login result decides what happens to the parked requests.
            final SocketRequestBean loginRequest = mConnectManager.getLoginRequestBean();
            if (loginRequest != null) {
                loginRequest.setListener(new SocketResponseListener() {
                    @Override
                    public void onErrorResponse(SocketException errorMsg) {
                        //重发登录请求失败，则移除重新登录标识，并从waitList中获取所有的请求，本地清除掉
                        mConnectManager.setIsCaseLogout(false);
                        // On a transport error every parked request gets the same error, and the
                        // list is then emptied so that none is answered twice.
                        for (SocketRequestBean waitRequest : mConnectManager.getWaitList()) {
                            waitRequest.getListener().onErrorResponse(errorMsg);
                        }
                        mConnectManager.clearWaitList();
                    }

                    @Override
                    public void onResponse(JSONObject obj) {
                        Log.w("重新发起登录请求 onResponse ：" + obj.toString());
                        mConnectManager.setIsCaseLogout(false);
                        // Reads error_no, falls back to errorNo, and uses -1 when neither key
                        // exists, so a reply with no error field counts as a failed login.
                        int error_no = obj.optInt("error_no", obj.optInt("errorNo", -1));
                        //重发登录请求成功，则将waitList中的请求重发，并清空waitList
                        if (error_no == 0) {
                            Log.w("登录请求重发成功！");
                            // The parked requests are moved back into the request queue before the
                            // list is cleared; clearing first would drop them.
                            mConnectManager.pullWaitListToRequestQueue();
                            mConnectManager.clearWaitList();
                        } else {
                            //重发登录请求成功，但是登录没有成功
                            Log.w("登录请求重发失败！");
                            //自动重登录失败返回
                            for (SocketRequestBean waitRequest : mConnectManager.getWaitList()) {
                                // When the login is refused, each parked request receives the
                                // login reply itself as its response, not its own answer.
                                waitRequest.getListener().onResponse(obj);
                            }
                            mConnectManager.clearWaitList();
                        }
                        //异步方式返回自动登录结果
                        if (NetWorkService.getInstance().getAutoLoginResultLinstener() != null) {
                            // The listener is told the outcome on success and on refusal alike,
                            // and receives both the login request and its reply.
                            NetWorkService.getInstance().getAutoLoginResultLinstener().onResult(loginRequest, obj);
                        }
                    }
                });
                // The login request is queued first and the original request is parked afterwards,
                // so a successful login resends it through pullWaitListToRequestQueue.
                mConnectManager.addRequest(loginRequest);
                mConnectManager.addRequestToWaitList(response);
            }
        } else {
            mConnectManager.addRequestToWaitList(response);
        }
    }

    /**
     * 保存结果到缓存
     */
    private void saveDataCache(JSONObject jsonObject, SocketRequestBean request) {
        // Only requests that opt in are cached; the key, timeout and cache type all come from the
        // request.
        if (request != null && request.shouldCache()) {
            String key = request.getCacheKey();
            Cache.Entry entry = new Cache.Entry();
            entry.data = jsonObject.toString().getBytes();
            // ttl is an absolute expiry time in milliseconds. For example, a time of 1,000,000
            // plus a 60,000 timeout gives 1,060,000.
            entry.ttl = System.currentTimeMillis() + request.getCacheTimeout();
            NetWorkService.getInstance().putCache(key, entry, request.getCacheType());
        }
    }


    /**
     * 缓存数据
     */
    protected void cacheData(JSONObject jsonObject, SocketRequestBean request) {
        // Only successful replies that carry a body and a non-negative flow number are stored, so
        // pushes (flow number -1) and failed parses (null) are skipped.
        if (flowNo >= 0 && responseCode == 0 && jsonObject != null) {
            saveDataCache(jsonObject, request);
        }
    }


    /**
     * 解析
     */
    protected JSONObject decryptResponseDatas(int msgType,
                                              byte[] data, String key) {
        JSONObject obj = null;
        try {
            // msgType selects the decode pipeline. Every branch ends by reading the bytes as GBK
            // and trimming before parsing the JSON.
            if (msgType == 0) // 明文
            {
                String datas_str = new String(data, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 1) // AES加密
            {

                byte[] datas_byte = AESUtil.decryptWithNoPadding(data, key.getBytes());
                String datas_str = new String(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 2) // zip
            {
                byte[] datas_byte = ZLibUtil.decompress(data);
                String datas_str = new String(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 3) // AES加密 + zip压缩
            {
                // Type 3 inflates before decrypting, while type 4 below decrypts before inflating.
                // Swapping the two would hand ciphertext to decompress.
                byte[] datas_byte = ZLibUtil.decompress(data);
                datas_byte = AESUtil.decryptWithNoPadding(datas_byte, key.getBytes());
                String datas_str = new String(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 4) // zip压缩 + AES加密
            {
                byte[] datas_byte = AESUtil.decryptWithNoPadding(data, key.getBytes());
                datas_byte = ZLibUtil.decompress(datas_byte);
                String datas_str = new String(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 5) // SM4加密
            {
                // The SM4 branches use ECB mode keyed by the same key string that the AES branches
                // use.
                SM4Util sm4Util = SM4Util.builder(key);
                String datas_str = sm4Util.decryptData_ECB_Str(data, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 6) // zip 和 SM4加密
            {
                byte[] datas_byte = ZLibUtil.decompress(data);
                SM4Util sm4Util = SM4Util.builder(key);
                String datas_str = sm4Util.decryptData_ECB_Str(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            } else if (msgType == 7) // SM4加密 + zip压缩
            {
                SM4Util sm4Util = SM4Util.builder(key);
                byte[] datas_byte = sm4Util.decryptData_ECB_Bytes(data);
                datas_byte = ZLibUtil.decompress(datas_byte);
                String datas_str = new String(datas_byte, "GBK");
                obj = new JSONObject(datas_str.trim());
            }
        } catch (Exception e) {
        }
        // Any exception is swallowed, and a msgType outside 0 to 7 leaves obj unset. Both cases
        // end as an empty JSONObject, so this method never returns null.
        if (obj == null) {
            obj = new JSONObject();
        }
        return obj;
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    public int getFlowNo() {
        return flowNo;
    }

    public int getFuncNo() {
        return funcNo;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setConnectManager(ConnectManager connectManager) {
        mConnectManager = connectManager;
    }

    /**
     * Sends funcNo and content as extras of a TRADE_PUSH_INFO broadcast; null content sends
     * nothing.
     */
    void pushMessageHandler(String msgContent) {
        Log.i("推送消息，funcNo ＝ " + funcNo + " content = " + msgContent);
        if (msgContent != null) {
            Intent intent = new Intent(TRADE_PUSH_INFO);
            intent.putExtra("funcNo", funcNo);
            intent.putExtra("content", msgContent);
            LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext())
                    .sendBroadcast(intent);
        }
    }

    /**
     * The responseCode parameter shadows the field, and the subclasses pass the field in. A null
     * request returns before the timer and queue entry are removed. Removal uses the field flowNo
     * and happens before any listener runs.
     */
    public void responseCallBack(final SocketRequestBean request, final JSONObject jsonObject,
                                 int responseCode) {
        if(request == null) return;
        if (mConnectManager != null) {
            mConnectManager.removeRequestTimer(flowNo);
        }

        if (mConnectManager != null) {
            mConnectManager.removeRequest(flowNo);
        }

        if (responseCode == 0) {// 返回正常
            if (jsonObject != null) {
                request.getListener()
                        .onResponse(jsonObject);
            } else {
                // A success code with no JSON is turned into an error built from tip "-100008",
                // carrying response code 0.
                SocketException errorMsg = new SocketException(NetWorkTipsManager.getInstance().getTip("-100008"));
                errorMsg.setResponseCode(responseCode);
                request.getListener().onErrorResponse(errorMsg);
            }
        } else { //返回异常
            // The config value defaults to "true", so automatic re-login is on unless the system
            // config sets it to something else.
            String supportAutoLogin = ConfigManager.getInstance().getSystemConfigValue("supportReconnectAutoLogin", "true");
            // -4003 starts a re-login only when a connection manager and a stored login request
            // both exist. Otherwise the listener gets the JSON as an ordinary response, and that
            // JSON may be null.
            if (responseCode == -4003 && mConnectManager != null && mConnectManager.getLoginRequestBean() != null) {
                if ("true".equals(supportAutoLogin)) {
                    onUnLoginError(request);
                } else {
                    request.getListener().onResponse(jsonObject);
                }
            } else {
                request.getListener().onResponse(jsonObject);
            }
        }
    }


}
