// Stand-in for MIUI's secure-fingerprint key service (miui.security.Tida, a framework class of MIUI
// phones with a fingerprint sensor), which fingerprint pay finds by reflection. It makes EC P-256
// key pairs with the JDK and keeps them by alias, with the device's attestation key "attk" made
// at its start. Signing data that names a kept key ("ask.<app>" or "bak.<app>.<user>") attests
// that key: its public point and the device, signed with the signing key; other data is signed as
// it is and comes back as "<enrolled finger ids>&<signature>". Not the vendor's code.
package miui.security;

import android.app.ActivityThread;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Tida {
    private static Tida sInstance;

    private final Map<String, KeyPair> mKeys = new HashMap<>();
    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
    private String mSigner;

    private Tida() throws GeneralSecurityException {
        mKeys.put("attk", newKeyPair());
    }

    public static synchronized Tida getInstance() throws GeneralSecurityException {
        if (sInstance == null) {
            sInstance = new Tida();
        }
        return sInstance;
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** The Tida's keys are EC whatever algorithm is named. */
    public synchronized KeyPair generateKeyPair(String alias, String algorithm) throws GeneralSecurityException {
        KeyPair pair = newKeyPair();
        mKeys.put(alias, pair);
        return pair;
    }

    public synchronized Boolean contains(String alias) {
        return mKeys.containsKey(alias);
    }

    public synchronized void signInit(String alias, String algorithm) {
        if (!mKeys.containsKey(alias)) {
            throw new IllegalArgumentException("no key " + alias);
        }
        mSigner = alias;
        mData.reset();
    }

    public synchronized void signUpdate(byte[] input, int offset, int len) {
        if (mSigner == null) {
            throw new IllegalStateException("signInit first");
        }
        mData.write(input, offset, len);
    }

    public synchronized byte[] sign() throws GeneralSecurityException {
        if (mSigner == null) {
            throw new IllegalStateException("signInit first");
        }
        KeyPair signer = mKeys.get(mSigner);
        mSigner = null;
        String data = new String(mData.toByteArray(), StandardCharsets.UTF_8);
        KeyPair attested = mKeys.get(data);
        if (attested == null) {
            return (getFpIds() + "&" + sign(signer, data)).getBytes(StandardCharsets.UTF_8);
        }
        String[] name = data.split("\\.", 3);
        ECPublicKey key = (ECPublicKey) attested.getPublic();
        StringBuilder text = new StringBuilder("appName=").append(name[1]);
        if (name.length == 2) {
            text.append(",cpuModel=").append(Build.HARDWARE);
        } else {
            text.append(",fingerSet=").append(getFpIds());
        }
        text.append(",keyAlg=").append(key.getAlgorithm())
                .append(",pkX=").append(key.getW().getAffineX().toString(16))
                .append(",pkY=").append(key.getW().getAffineY().toString(16))
                .append(",tzId=").append(new BigInteger(1, MessageDigest.getInstance("SHA-256")
                        .digest(mKeys.get("attk").getPublic().getEncoded())).toString(16).substring(0, 16));
        if (name.length == 3) {
            text.append(",userId=").append(name[2]);
        }
        String signature = sign(signer, text.toString());
        text.append(",sign=").append(signature);
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String sign(KeyPair key, String data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The ids of the fingers enrolled on the device, comma-separated. */
    public String getFpIds() {
        FingerprintManager manager = ActivityThread.currentApplication().getSystemService(FingerprintManager.class);
        StringBuilder ids = new StringBuilder();
        for (Fingerprint finger : manager.getEnrolledFingerprints()) {
            ids.append(ids.length() > 0 ? "," : "").append(finger.getBiometricId());
        }
        return ids.toString();
    }
}
