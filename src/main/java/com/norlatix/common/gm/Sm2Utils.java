/*
 * Wraps SM2 public-key operations from Bouncy Castle: key-pair generation, parsing of Base64 keys,
 * encryption and decryption, and SM2-with-SM3 signing and verification. The String-level methods
 * check their input, parse Base64 keys through parsePublicKey or parsePrivateKey, and then pass
 * the work to the byte-level methods. Those byte-level methods build SM2Engine parameters from the
 * key's curve, base point G and order N. Parse, encrypt and decrypt failures are logged and turned
 * into null. Signing and verification instead pass JCA exceptions on to the caller. Every method
 * is static and keeps no state beyond the provider returned by the inherited getProvider.
 */
package com.norlatix.common.gm;

import android.text.TextUtils;

import com.norlatix.common.util.WalletLogger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.util.encoders.Base64;

/**
 * SM2非对称加解密工具类
 */
public class Sm2Utils extends GmProviderBase {
    /**
     * Log tag used for every debug message this class writes.
     */
    private static final String TAG = "GM_SM2";

    /**
     * Key algorithm shared by key generation and both key factories, so generated keys can be read
     * back by parsePrivateKey and parsePublicKey.
     */
    private static final String ALGORITHM = "EC";
    /**
     * Curve name used only when generating keys; parsed keys carry their own curve parameters
     * inside their encoding.
     */
    private static final String CURVE_NAME = "sm2p256v1";

    /**
     * 根据base64PrivateKey转换成私钥
     *
     * @param base64PrivateKey 私钥（BASE64编码）
     * @return 私钥
     */
    public static PrivateKey parsePrivateKey(String base64PrivateKey) {
        // Stays null when Base64 decoding or PKCS#8 parsing throws, so callers such as
        // decryptWithPrivateKey must test for null rather than catch anything.
        PrivateKey privateKey = null;
        try {
            // 构造密钥spec key
            PKCS8EncodedKeySpec pKCS8PrivateKey = new PKCS8EncodedKeySpec(Base64.decode(base64PrivateKey));
            // Input must be PKCS#8 DER bytes, the same form generateKeyPair writes into slot 0.
            KeyFactory keyFact =
                    KeyFactory.getInstance(ALGORITHM, getProvider());
            privateKey = keyFact.generatePrivate(pKCS8PrivateKey);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "create privateKey failed",e);
        }
        return privateKey;
    }

    /**
     * 随机生成SM2公钥和私钥
     *
     * @return 0：base64PrivateKey   1：base64PublicKey
     */
    public static String[] generateKeyPair() throws Exception {
        // A fresh SecureRandom on each call supplies the randomness for the new private scalar.
        SecureRandom random = new SecureRandom();
        ECGenParameterSpec sm2Spec = new ECGenParameterSpec(CURVE_NAME);

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM, getProvider());
        kpg.initialize(sm2Spec, random);

        KeyPair keyPair = kpg.generateKeyPair();
        PrivateKey privateKey = keyPair.getPrivate();
        PublicKey publicKey = keyPair.getPublic();

        // Slot 0 holds the PKCS#8 private key and slot 1 the X.509 SubjectPublicKeyInfo public
        // key, both Base64 encoded so they round-trip through parsePrivateKey and parsePublicKey.
        String[] base64Str = new String[2];
        base64Str[0] = new String(Base64.encode(privateKey.getEncoded()));
        base64Str[1] = new String(Base64.encode(publicKey.getEncoded()));

        return base64Str;
    }

    /**
     * 使用公钥加密数据
     *
     * @param plaintext 明文数据
     * @param publicKey 公钥
     * @return base64 编码后的密文数据
     */
    public static String encrypt(String plaintext, PublicKey publicKey) {
        // An empty plaintext returns null before any cryptographic work, so an empty string never
        // produces ciphertext.
        if (TextUtils.isEmpty(plaintext) || publicKey == null) {
            WalletLogger.debug(TAG, "encrypt failed, plaintext or publicKey is empty");
            return null;
        }

        // Text is turned into bytes with the platform default charset; decrypt rebuilds the String
        // the same way, so a round trip relies on both sides sharing that charset.
        byte[] encryptData = encryptBytes(plaintext.getBytes(), publicKey);
        return encryptData == null ? null : Base64.toBase64String(encryptData);
    }

    /**
     * 使用公钥加密数据
     *
     * @param plaintext 明文数据
     * @param publicKey 公钥
     * @return 加密后的密文
     */
    public static byte[] encryptBytes(byte[] plaintext, PublicKey publicKey) {
        // Engine parameters are built only when the key is a BCECPublicKey, by copying its curve,
        // G and N and its public point Q.
        ECPublicKeyParameters ecParams = null;
        if (publicKey instanceof BCECPublicKey) {
            //创建公钥参数
            BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
            ECParameterSpec parameterSpec = bcecPublicKey.getParameters();
            ECDomainParameters domainParameters = new ECDomainParameters(
                    parameterSpec.getCurve(),
                    parameterSpec.getG(), parameterSpec.getN());
            ecParams = new ECPublicKeyParameters(bcecPublicKey.getQ(), domainParameters);
        }

        //创建加密引擎
        SM2Engine engine = new SM2Engine();
        // Encryption is randomized: a new SecureRandom is attached on every call, so the same
        // plaintext encrypts to different ciphertexts each time.
        ParametersWithRandom pwr = new ParametersWithRandom(ecParams, new SecureRandom());
        // true selects encryption mode. Both this method and decryptBytes use the no-argument
        // SM2Engine, so they agree on the order of the ciphertext parts.
        engine.init(true, pwr);
        try {
            // The ciphertext is longer than the input because it adds a curve point and an SM3
            // hash. With 65-byte uncompressed points, a 5-byte plaintext gives 65 + 5 + 32 = 102
            // bytes.
            return engine.processBlock(plaintext, 0, plaintext.length);
        } catch (InvalidCipherTextException e) {
            WalletLogger.debug(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * 使用base64公钥加密数据
     *
     * @param plaintext 明文数据
     * @param base64PublicKey base64编码的公钥
     * @return 加密后的密文，base64编码过
     */
    public static String encryptWithPublicKey(String plaintext, String base64PublicKey) {
        // Both strings are checked before parsing, so an empty key never reaches the KeyFactory.
        if (TextUtils.isEmpty(plaintext) || TextUtils.isEmpty(base64PublicKey)) {
            WalletLogger.debug(TAG, "encrypt failed, plaintext or pubKey is empty");
            return null;
        }

        // parsePublicKey swallows its errors, so a null result is the only sign that the key text
        // was malformed.
        PublicKey publicKey = parsePublicKey(base64PublicKey);
        if (publicKey == null) {
            WalletLogger.debug(TAG, "encrypt failed, publicKey is empty");
            return null;
        }
        return encrypt(plaintext, publicKey);
    }

    /**
     * 创建公钥
     *
     * @param base64PublicKey  公钥（BASE64编码）
     * @return 公钥
     */
    public static PublicKey parsePublicKey(String base64PublicKey) {
        // Stays null when decoding or key-spec parsing throws; the error is logged inside this
        // method.
        PublicKey publicKey = null;
        try {
            //构造key spec
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(
                    Base64.decode(base64PublicKey));
            KeyFactory keyFact = KeyFactory.getInstance(ALGORITHM, getProvider());
            publicKey = keyFact.generatePublic(bobPubKeySpec);
        } catch (Exception e) {
            WalletLogger.debug(TAG, "create publicKey failed",e);
        }
        return publicKey;
    }

    /**
     * 使用私钥对数据进行签名
     *
     * @param srcData 待签名数据
     * @param privateKey 私钥
     * @return 签名数据
     */
    public static byte[] sign(byte[] srcData,PrivateKey privateKey) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        //签名证书使用SM3算法的SM2国密证书，因此签名对象使用SM3算法
        Signature sig = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), getProvider());
        // The algorithm is chosen by the sm2sign_with_sm3 OID string. The provider computes the
        // SM3 digest itself, so callers pass the raw data rather than a hash.
        sig.initSign(privateKey);
        sig.update(srcData);
        // SM2 signing uses a random nonce, so signing the same data twice gives different
        // signatures, and verify accepts each of them.
        return sig.sign();
    }

    /**
     * 使用SM2私钥解密数据
     *
     * @param base64EncryptData base64编码过的密文
     * @param base64PrivateKey base64编码过的私钥
     * @return 明文
     */
    public static String decryptWithPrivateKey(String base64EncryptData, String base64PrivateKey) {
        // Empty input is rejected before parsing, matching the null-on-failure contract of
        // decrypt.
        if (TextUtils.isEmpty(base64EncryptData) || TextUtils.isEmpty(base64PrivateKey)) {
            WalletLogger.debug(TAG, "decrypt failed, encryptData  or priKey is empty");
            return null;
        }

        // parsePrivateKey logs its own errors and returns null, which is checked here.
        PrivateKey privateKey = parsePrivateKey(base64PrivateKey);
        if (privateKey == null) {
            WalletLogger.debug(TAG, "decrypt failed, generate privateKey is empty");
            return null;
        }
        return decrypt(base64EncryptData, privateKey);
    }

    /**
     * 使用SM2私钥解密数据
     *
     * @param base64EncryptData base64编码过的密文
     * @param privateKey 私钥
     * @return 明文
     */
    public static String decrypt(String base64EncryptData, PrivateKey privateKey) {
        if (TextUtils.isEmpty(base64EncryptData) || privateKey == null) {
            WalletLogger.debug(TAG, "decrypt failed, encryptData  or privateKey is empty");
            return null;
        }

        // Stays null when Base64 decoding throws, when decryptBytes throws, or when decryptBytes
        // reports a failed decryption.
        byte[] decryptData = null;
        try {
            // The broad catch also turns runtime exceptions from decryptBytes into a logged null
            // result instead of letting them propagate.
            decryptData = decryptBytes(Base64.decode(base64EncryptData), privateKey);
        } catch (Exception e) {
           WalletLogger.debug(TAG, "decrypt failed",e);
        }
        if (decryptData == null) {
            return null;
        }
        // Uses the platform default charset, mirroring the getBytes call in encrypt.
        return new String(decryptData);
    }

    /**
     * 使用SM2私钥解密数据
     *
     * @param encryptData 密文数据
     * @param privateKey 私钥
     * @return 明文
     */
    public static byte[] decryptBytes(byte[] encryptData, PrivateKey privateKey) {
        //创建解密引擎
        SM2Engine engine = new SM2Engine();
        // The key must be a BCECPrivateKey: its curve, G, N and private scalar D are what the
        // engine needs.
        BCECPrivateKey bcecPrivateKey = (BCECPrivateKey) privateKey;
        ECParameterSpec parameterSpec = bcecPrivateKey.getParameters();
        ECDomainParameters domainParameters = new ECDomainParameters(
                parameterSpec.getCurve(),
                parameterSpec.getG(), parameterSpec.getN());
        //创建解密中的d值
        ECPrivateKeyParameters ecPrivateKeyParameters
                = new ECPrivateKeyParameters(bcecPrivateKey.getD(), domainParameters);
        // false selects decryption mode, which needs no random source.
        engine.init(false, ecPrivateKeyParameters);
        try {
            // A ciphertext whose embedded SM3 hash does not match the recovered data raises
            // InvalidCipherTextException, which ends in null below.
            return engine.processBlock(encryptData, 0, encryptData.length);
        } catch (InvalidCipherTextException e) {
            WalletLogger.debug(TAG, "decrypt failed",e);
        }
        return null;
    }

    /**
     * 使用公钥来验证私钥签名，验证原始数据srcData
     *
     * @param srcData 待验签数据
     * @param publicKey 公钥
     * @param signData 待验签的签名数据
     * @return 验签是否通过
     */
    public static boolean verify(byte[] srcData, PublicKey publicKey, byte[] signData) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        //验签证书使用SM3算法的SM2国密证书，因此验签对象使用SM3算法
        Signature sig = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), getProvider());
        // The algorithm and provider must match sign, otherwise signatures made there will not
        // verify here.
        sig.initVerify(publicKey);
        sig.update(srcData);
        // Returns false on a mismatch; signature bytes that cannot be parsed may throw
        // SignatureException instead.
        return sig.verify(signData);
    }

    /**
     * 证书验签
     * @param srcData 待验签数据
     * @param cert 证书
     * @param signData 待验签的签名数据
     * @return 验签是否通过
     */
    public static boolean verifyWithCertificate(byte[] srcData, X509Certificate cert, byte[] signData) throws Exception {
        Signature sig = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), getProvider());
        // The public key is taken from the certificate. JCA rejects the certificate with
        // InvalidKeyException when a critical key-usage extension does not allow digital
        // signatures.
        sig.initVerify(cert);
        sig.update(srcData);
        return sig.verify(signData);
    }
}
