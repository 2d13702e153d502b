/*
 * Wraps a handle-based crypto engine that encrypts and decrypts messages per session id. The
 * constructor creates the engine context and keeps its handle, every operation passes that handle
 * along, and finalize releases it. The public String-based methods Base64-decode their inputs and
 * delegate to the byte-array methods. Those methods reject empty arguments, attach the client
 * version and device information where the engine call takes them, and turn any non-zero status
 * into a MessageCryptoException. No order between the key-exchange calls and the encrypt or
 * decrypt calls is checked here.
 */
package com.lorvatix.mobile.messagecrypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import device.ByteUtils;
import device.DeviceInfo;
import sdk.common.support.util.log.LogConfig;
import sdk.common.support.util.log.Logger;

public class MessageCrypto {
    // The native library's calls are made by MessageCryptoKit (stubs/), which does the same work
    // in Java.

    private final long nativeHandle;
    /**
     * The application context is kept instead of the caller's context, so an Activity passed in is
     * not held by this object. It is read on each encrypt and request call to build DeviceInfo.
     */
    private final Context context;

    /**
     * This constructor is private, so createInstance is the only way to get an instance. A null
     * context is rejected with PARAMETER_ERROR_CODE before any other work is done.
     */
    private MessageCrypto(Context context) throws MessageCryptoException {
        if (context == null) {
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, "Parameter context is null");
        }

        this.context = context.getApplicationContext();

        // Logging is configured before the init call so that an init failure below can be logged.
        Logger.setConfig(LogConfig.from(this.context));

        // The init call returns the handle together with a status. The handle is read only after
        // the status shows success.
        JniResult<Long> result = _a459dff3012da591453989e5860a6fd825f63ce3();

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Initialize failed in MessageCrypto", result.getErrorCode());
            // A failed init escapes the constructor as an exception carrying the engine's own
            // status code, so the caller never receives an instance.
            throw new MessageCryptoException(result.getErrorCode(), "Initialize failed in MessageCrypto");
        }

        // The handle is final and assigned only here. Every later engine call, including the
        // release in finalize, passes this value.
        nativeHandle = result.getResult();
    }

    // Creates the native context and returns its handle
    private static JniResult<Long> _a459dff3012da591453989e5860a6fd825f63ce3() { return MessageCryptoKit.init(); }

    // Releases the native context
    private static JniResult<Integer> _2f81eb7e34e314ad49f46cc84d557b20533cd64f(long nativeHandle) { return MessageCryptoKit.release(nativeHandle); }

    // Encrypts a message
    private static JniResult<byte[]> _d8fbb54beb8665cef381ec8aa7aff3e7a7e2ef0f(long nativeHandle, byte[] SessionId, byte[] Msg, byte[] ClientVersion, byte[] DeviceInformation, int ClientType, boolean IsSessionMsg) { return MessageCryptoKit.encrypt(nativeHandle, SessionId, Msg, ClientVersion, DeviceInformation, ClientType, IsSessionMsg); }

    // Decrypts a message
    private static JniResult<byte[]> _086500388bf5b7346f8dcb9ebf6a7e188781af0b(long nativeHandle, byte[] Msg, byte[] SessionId) { return MessageCryptoKit.decrypt(nativeHandle, Msg, SessionId); }

    // Builds the server random request
    private static JniResult<byte[]> _f8cdba99fd97cf4d15979a49669f08414ae75a85(long nativeHandle, byte[] cs_random, byte[] ClientVersion, byte[] DeviceInformation, int ClientType) { return MessageCryptoKit.requestSR(nativeHandle, cs_random, ClientVersion, DeviceInformation, ClientType); }

    // Imports the server random response
    private static JniResult<Integer> _2095d45377a6dff07d592dd09a2ffd6925d8d012(long nativeHandle, byte[] sc_random, byte[] SessionId) { return MessageCryptoKit.importSR(nativeHandle, sc_random, SessionId); }

    // Releases all crypto sessions
    private static JniResult<Integer> _8bda4c3533b3a6719a6e417234ee64fdb06709e9(long nativeHandle) { return MessageCryptoKit.releaseAll(nativeHandle); }

    /**
     * 得到Sdk版本号
     *
     * @return sdk版本号
     */
    public static String getVersion() {
        // This string is also sent to the engine: encryptMsg, encryptSessionMsg and requestSR pass
        // "Android-" followed by it as the client version. Changing it changes what the engine
        // receives.
        return "v3.2.1.1";
    }

    public static MessageCrypto createInstance(Context context) throws MessageCryptoException {
        // Each call creates a new engine context, so instances never share a handle.
        return new MessageCrypto(context);
    }

    /**
     * The engine context is released only when the instance is finalized, because the class has no
     * explicit close method. A failed release is logged, not thrown.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            JniResult<Integer> result = _2f81eb7e34e314ad49f46cc84d557b20533cd64f(nativeHandle);

            if (!result.success()) {
                Logger.logError(MessageCrypto.class, "UnInitialize MessageCrypto failed", result.getErrorCode());
            }
        } finally {
            // super.finalize sits in the finally block so it still runs if the release call
            // throws.
            super.finalize();
        }

    }

    /**
     * 加密消息
     *
     * @param message         需要加密的数据
     * @param cryptoSessionId 密码上下文id（Base64）
     * @return 加密后的数据
     * @throws MessageCryptoException 异常信息
     */
    public byte[] encryptMessage(byte[] message, String cryptoSessionId) throws MessageCryptoException {
        // The empty checks run on the Base64 text. A non-empty id that decodes to zero bytes is
        // caught by the same check in encryptMsg.
        if (ByteUtils.isEmpty(message) || TextUtils.isEmpty(cryptoSessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // Only the session id is Base64-decoded; the message bytes are passed through unchanged.
        // This routes to encryptMsg, the mode whose final flag is false, not to encryptSessionMsg.
        return encryptMsg(Base64.decode(cryptoSessionId, Base64.NO_WRAP), message);
    }

    /**
     * 解密消息
     *
     * @param cryptoSessionId 密码上下文id
     * @param message         需要解密的数据（Base64）
     * @return 解密后的数据
     * @throws MessageCryptoException 异常信息
     */
    public byte[] decryptMessage(String cryptoSessionId, String message) throws MessageCryptoException {
        // The parameter order here is session id first, which is the reverse of encryptMessage.
        if (TextUtils.isEmpty(cryptoSessionId) || TextUtils.isEmpty(message)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // Here the message is Base64-decoded, while the session id stays as text;
        // decryptSessionMsg sends the id's getBytes form. encryptMessage, in contrast, decodes the
        // id from Base64.
        return decryptSessionMsg(Base64.decode(message, Base64.NO_WRAP), cryptoSessionId);
    }

    /**
     * 生成需要发送的服务器随机数请求
     *
     * @param cryptoSessionId 密码上下文id（Base64）
     * @return 服务器随机数请求（Base64）
     * @throws MessageCryptoException 异常信息
     */
    public String generateServerRandomRequest(String cryptoSessionId) throws MessageCryptoException {
        if (TextUtils.isEmpty(cryptoSessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // The session id is decoded from Base64 here, as in encryptMessage, and requestSR receives
        // it as raw bytes.
        byte[] bytes = Base64.decode(cryptoSessionId, Base64.NO_WRAP);
        // NO_WRAP leaves line breaks out of the returned Base64 request.
        return Base64.encodeToString(requestSR(bytes), Base64.NO_WRAP);
    }

    /**
     * 交换密钥：传入服务器随机数响应，成功为true，失败时抛出异常
     *
     * @param cryptoSessionId     密码上下文id
     * @param serverRandomMessage 服务器随机数响应（Base64）
     * @return 交换密钥的结果
     * @throws MessageCryptoException 异常信息
     */
    public boolean exchangeKey(String cryptoSessionId, String serverRandomMessage) throws MessageCryptoException {
        if (TextUtils.isEmpty(cryptoSessionId) || TextUtils.isEmpty(serverRandomMessage)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // Only the server response is Base64-decoded. The session id goes on as text and is sent
        // as its getBytes form by importSR.
        byte[] bytes = Base64.decode(serverRandomMessage, Base64.NO_WRAP);

        // The catch block only rethrows, so this method either returns true or throws; it never
        // returns false.
        try {
            importSR(bytes, cryptoSessionId);
            return true;
        } catch (MessageCryptoException e) {
            throw e;
        }
    }

    /**
     * 释放全部密码上下文
     */
    public void releaseAllCryptoSession() {
        // A failure here is logged but not thrown, so the caller gets no signal when the sessions
        // are not released.
        JniResult<Integer> result = _8bda4c3533b3a6719a6e417234ee64fdb06709e9(nativeHandle);

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in releaseAllCryptoSession", result.getErrorCode());
        }
    }

    /**
     * Same engine call as encryptSessionMsg, except that the last flag is false. The session id is
     * taken as raw bytes.
     */
    public byte[] encryptMsg(byte[] SessionId, byte[] Msg) throws MessageCryptoException {
        if (ByteUtils.isEmpty(SessionId) || ByteUtils.isEmpty(Msg)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] ClientVersion = ("Android-" + getVersion()).getBytes();
        // A new DeviceInfo is built from the application context on each call, and its toString
        // bytes are sent to the engine.
        byte[] DeviceInformation = new DeviceInfo(context).toString().getBytes();
        // Client type 1 is passed by every engine call in this class that takes one. The final
        // false selects the non-session mode.
        JniResult<byte[]> result = _d8fbb54beb8665cef381ec8aa7aff3e7a7e2ef0f(nativeHandle, SessionId, Msg, ClientVersion, DeviceInformation, 1, false);

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in encryptMsg", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in encryptMsg");
        }

        return result.getResult();
    }

    public byte[] encryptSessionMsg(byte[] SessionId, byte[] Msg) throws MessageCryptoException {
        if (ByteUtils.isEmpty(SessionId) || ByteUtils.isEmpty(Msg)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        byte[] ClientVersion = ("Android-" + getVersion()).getBytes();
        byte[] DeviceInformation = new DeviceInfo(context).toString().getBytes();
        // The final true selects session mode; in every other respect this matches encryptMsg.
        JniResult<byte[]> result = _d8fbb54beb8665cef381ec8aa7aff3e7a7e2ef0f(nativeHandle, SessionId, Msg, ClientVersion, DeviceInformation, 1, true);

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in encryptSessionMsg", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in encryptSessionMsg");
        }

        return result.getResult();
    }

    /**
     * decryptMsg and decryptSessionMsg make the same engine call with the same arguments and
     * differ only in their log and exception text.
     */
    public byte[] decryptMsg(byte[] RealMsg, String SessionId) throws MessageCryptoException {
        if (ByteUtils.isEmpty(RealMsg) || TextUtils.isEmpty(SessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // The session id is sent as the bytes of its string form, not Base64-decoded.
        JniResult<byte[]> result = _086500388bf5b7346f8dcb9ebf6a7e188781af0b(nativeHandle, RealMsg, SessionId.getBytes());

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in decryptMsg", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in decryptMsg");
        }

        return result.getResult();
    }

    public byte[] decryptSessionMsg(byte[] RealMsg, String SessionId) throws MessageCryptoException {
        if (ByteUtils.isEmpty(RealMsg) || TextUtils.isEmpty(SessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        JniResult<byte[]> result = _086500388bf5b7346f8dcb9ebf6a7e188781af0b(nativeHandle, RealMsg, SessionId.getBytes());

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in decryptSessionMsg", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in decryptSessionMsg");
        }

        return result.getResult();
    }

    /**
     * Takes the session id as raw bytes, unlike importSR and the decrypt methods, which take it as
     * a String.
     */
    public byte[] requestSR(byte[] SessionId) throws MessageCryptoException {
        if (ByteUtils.isEmpty(SessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        byte[] ClientVersion = ("Android-" + getVersion()).getBytes();
        byte[] DeviceInformation = new DeviceInfo(context).toString().getBytes();
        // No message payload is sent: only the session id, client version, device information and
        // client type 1.
        JniResult<byte[]> result = _f8cdba99fd97cf4d15979a49669f08414ae75a85(nativeHandle, SessionId, ClientVersion, DeviceInformation, 1);

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in requestSR", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in requestSR");
        }

        return result.getResult();
    }

    /**
     * Hands the server random response for a session to the engine. Success returns nothing, and
     * any non-zero status is thrown along with the engine's code.
     */
    public void importSR(byte[] serverRandom, String SessionId) throws MessageCryptoException {
        if (ByteUtils.isEmpty(serverRandom) || TextUtils.isEmpty(SessionId)) {
            String errMsg = "Parameter is null or empty";
            Logger.logError(MessageCrypto.class, errMsg, MessageCryptoException.PARAMETER_ERROR_CODE);
            throw new MessageCryptoException(MessageCryptoException.PARAMETER_ERROR_CODE, errMsg);
        }

        // The session id is converted with String.getBytes in the platform default charset.
        JniResult<Integer> result = _2095d45377a6dff07d592dd09a2ffd6925d8d012(nativeHandle, serverRandom, SessionId.getBytes());

        if (!result.success()) {
            Logger.logError(MessageCrypto.class, "Error in importSR", result.getErrorCode());
            throw new MessageCryptoException(result.getErrorCode(), "Error in importSR");
        }
    }
}
