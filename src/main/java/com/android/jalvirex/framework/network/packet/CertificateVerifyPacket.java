/*
 * Builds the certificate handshake packet. packingBody reads the client certificate bytes, appends
 * a fresh 32-digit random string, and RSA-encrypts the result with the public key of the server
 * certificate using PKCS#1 padding. When the isEncrytCer system setting is "1", the certificate
 * assets are AES-decrypted first. packingHeader then writes a "TH" header holding the plaintext
 * and ciphertext lengths recorded by that call, so the body must be packed first, as sendPacket
 * does. Certificate paths come from system config and can be overridden by the address config of
 * the ConnectManager's url name. The random string stays readable through getClientRandNum.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.thinkive.framework.network.packet.IPacket;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateVerifyPacket implements IPacket {

    private Context mContext;

    /**
     * Length of the certificate bytes plus the random string before encryption. It is set in
     * packingBody and read in packingHeader.
     */
    int mOrigDataLen;
    /**
     * Length of the RSA output, set in packingBody and read in packingHeader.
     */
    int mDataLength;

    ConnectManager mConnectManager;

    public CertificateVerifyPacket(Context context, ConnectManager connect) {
        mContext = context;
        mConnectManager = connect;
    }

    /**
     * 获取32位随机数字串
     */
    private String get32UUID() {
        // Each of the 32 characters is an independent digit from 0 to 9 drawn from SecureRandom.
        // Leading zeros are kept because the result is a string.
        StringBuffer buffer = new StringBuffer();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            int anInt = random.nextInt(10);
            buffer.append(anInt);
        }
        return buffer.toString();
    }

    /**
     * Random digits from the latest packingBody call. The field is null until that call and is
     * replaced on every later one.
     */
    String mClientRandNum;

    public String getClientRandNum() {
        return mClientRandNum;
    }

    private String getAssetCertPath(String key) {
        // Starts from the system config value for key. When the connection has a url name whose
        // address config holds a non-empty clientCer or serverCer path matching key, that path
        // wins instead. Any other key, an empty url name or a missing bean keeps the system value.
        String file = ConfigManager.getInstance().getSystemConfigValue(key);
        String urlName = mConnectManager.getUrlName();
        if (!TextUtils.isEmpty(urlName)) {
            AddressConfigBean bean = ConfigManager.getInstance().getSrcSocketAddressConfigBean(urlName);
            if (bean != null) {
                if (key.equals("clientCer") && !TextUtils.isEmpty(bean.getClientCerPath())) {
                    file = bean.getClientCerPath();
                } else if (key.equals("serverCer") && !TextUtils.isEmpty(bean.getServerCerPath())) {
                    file = bean.getServerCerPath();
                }
            }
        }
        return file;
    }
    
    /**
     * 通过证书，得到公钥
     */
    public PublicKey getPubKeyByCer(String cerPath) throws Exception {

        CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
        InputStream in = null;

        String isEncrtCer = ConfigManager.getInstance().getSystemConfigValue("isEncrytCer");
        // When isEncrytCer is exactly "1", the asset is decrypted by getCerBytes and written under
        // the app's files directory at the same relative path, then parsed from there. Any other
        // value parses the asset directly.
        if (!TextUtils.isEmpty(isEncrtCer) && (isEncrtCer.equals("1"))) {
            byte[] decryptByte = getCerBytes(cerPath);

            // 解密后的证书写入私有目录再读取
            String decyptFileStringPath = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() + File.separator + cerPath;
            FileUtil.writeFileByteArray(decyptFileStringPath, decryptByte);
            in = new FileInputStream(decyptFileStringPath);

        } else {
            in = mContext.getAssets().open(cerPath);
        }

        // Parses one X.509 certificate from the stream and returns only its public key.
        Certificate cer = cerFactory.generateCertificate(in);
        in.close();
        return cer.getPublicKey();

    }


    /**
     * 读取 assets 中的证书
     */
    private byte[] getCerBytes(String cerPath) throws Exception {
        InputStream in = mContext.getAssets().open(cerPath);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        // Copies the asset in 1024-byte chunks until read returns -1, so a certificate of any size
        // is read whole.
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        in.close();
        outputStream.close();
        byte[] bytes = outputStream.toByteArray();

        //判断是否需要解密
        String decytCerString = ConfigManager.getInstance().getSystemConfigValue("isEncrytCer");
        if (!TextUtils.isEmpty(decytCerString) && (decytCerString.equals("1"))) {
            byte[] textByte = null;
            textByte = AESUtil.decrypt(bytes, Constant.AES_KEY.getBytes());
            bytes = textByte;
        }

        return bytes;
    }

    @Override
    public byte[] packingBody() throws Exception {

        byte[] clientCerBytes = getCerBytes(getAssetCertPath("clientCer"));//客户端证书
        // A new random string is generated on every call, so packing twice sends, and remembers, a
        // different value each time.
        mClientRandNum = get32UUID();
        byte[] clientRandNumBytes = mClientRandNum.getBytes();
        byte[] rawBytes = ArrayUtil.addArray(clientCerBytes, clientRandNumBytes);
        mOrigDataLen = rawBytes.length;

        PublicKey pubKey = getPubKeyByCer(getAssetCertPath("serverCer"));
        // PKCS#1 v1.5 padding is randomised, so the ciphertext differs between calls even for
        // equal input.
        byte[] encryByteData = RSAUtil.encrypt(pubKey, rawBytes, RSAUtil.PKCS1Padding);
        mDataLength = encryByteData.length;

        return encryByteData;

    }

    @Override
    public byte[] packingHeader() {
        byte[] typeBytes = "TH".getBytes();

        byte[] protoType = ByteUtil.intToBytes(0x00000004);
        byte[] encryDataLenBytes = ByteUtil.intToBytes(mOrigDataLen);
        byte[] rawDataLenBytes = ByteUtil.intToBytes(mDataLength);
        // The header fields are appended in this order: "TH", the fixed protocol int,
        // mOrigDataLen, then mDataLength.
        byte[] packetheader = ArrayUtil.addArray(typeBytes, protoType);
        packetheader = ArrayUtil.addArray(packetheader, encryDataLenBytes);
        packetheader = ArrayUtil.addArray(packetheader, rawDataLenBytes);

        return packetheader;
    }

    @Override
    public int getFlowNo() {
        // Always 0, since this packet carries no flow number.
        return 0;
    }

    @Override
    public void sendPacket(OutputStream out) throws Exception {

        // A null stream returns at once without packing anything, so mClientRandNum stays
        // unchanged.
        if (out == null) {
            return;
        }

        // The body is packed before the header because packingHeader reads the two lengths that
        // packingBody sets. Reversed, the header would carry the previous call's lengths, or zeros
        // on a first call.
        byte[] body = packingBody();
        byte[] header = packingHeader();
        // Header and body go out in a single write, followed by a flush.
        byte[] packet = ArrayUtil.addArray(header, body);
        out.write(packet);
        out.flush();

    }

}
