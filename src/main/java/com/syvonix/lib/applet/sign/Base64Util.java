/*
 * Helpers for certificate checks: decoding base64 text, parsing an X.509 certificate from a
 * stream, hashing a certificate's encoded form with SHA-256 into uppercase hex, and comparing a
 * local certificate with a server certificate. The comparison uses the hashing overloads, which in
 * turn use bytesToHex; hexToBytes reverses bytesToHex. All methods are static and keep no state.
 */
package com.syvonix.lib.applet.sign;

import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Base64Util {
    /**
     * 读取证书
     */
    /** Bytes of a base64 text (certificates are sent in base64). */
    public static byte[] decode(String base64) {
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }

    /**
     * Parses one X.509 certificate from the stream and returns it; a null stream, a parse error or
     * any other exception yields null after printing the stack trace.
     */
    public static X509Certificate loadCertificate(final InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            if (certificateFactory == null) {
                return null;
            }
            final X509Certificate serverCert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            final KeyStore keyStoreWrapper = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStoreWrapper.load(null, null);
            // The subject distinguished name is the alias for the entry in the in-memory key store
            // that load(null, null) just initialised as empty.
            String name = serverCert.getSubjectX500Principal().getName();
            keyStoreWrapper.setCertificateEntry(name, serverCert);
            inputStream.close();
            return serverCert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the certificate's DER encoding, giving 64 uppercase hex characters for the 32-byte
     * digest; null input or any failure gives null.
     */
    public static String getSha256Hex(Certificate certificate) {
        if (certificate == null) {
            return null;
        }

        try {
            byte[] encoded = certificate.getEncoded();
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] digest = instance.digest(encoded);
            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same digest for the javax.security.cert type, which certificatesMatch uses for the server
     * side so both sides are hashed alike.
     */
    public static String getSha256Hex(javax.security.cert.Certificate certificate) {
        if (certificate == null) {
            return null;
        }

        try {
            byte[] encoded = certificate.getEncoded();
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] digest = instance.digest(encoded);
            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when subject name, public key text and SHA-256 fingerprint all agree; a null
     * certificate gives false. TextUtils.equals counts two nulls as equal, so a value missing on
     * both sides still matches.
     */
    public static boolean certificatesMatch(X509Certificate localCertificate, javax.security.cert.X509Certificate serverCertificate) {
        if (localCertificate == null) {
            return false;
        }
        if (serverCertificate == null) {
            return false;
        }

        // 证书标示
        Principal localSubjectDN = localCertificate.getSubjectDN();
        String localPrincipalString = localSubjectDN == null ? null : localSubjectDN.toString();

        // 提取公钥
        PublicKey localPublicKey = localCertificate.getPublicKey();
        String localPublicKeyString = localPublicKey == null ? null : localPublicKey.toString();

        // sha256
        String localSha256 = getSha256Hex(localCertificate);

        FinAppTrace.d("FinSSLSocketUtil", "localPrincipalString : " + localPrincipalString);
        FinAppTrace.d("FinSSLSocketUtil", "localPublicKeyString : " + localPublicKeyString);
        FinAppTrace.d("FinSSLSocketUtil", "localSha256 : " + localSha256);


        // 证书标示
        Principal serverSubjectDN = serverCertificate.getSubjectDN();
        String serverPrincipalString = serverSubjectDN == null ? null : serverSubjectDN.toString();

        // 提取公钥
        PublicKey serverPublicKey = serverCertificate.getPublicKey();
        String serverPublicKeyString = serverPublicKey == null ? null : serverPublicKey.toString();

        // sha256
        String serverSha256 = getSha256Hex(serverCertificate);

        FinAppTrace.d("FinSSLSocketUtil", "serverPrincipalString : " + serverPrincipalString);
        FinAppTrace.d("FinSSLSocketUtil", "serverPublicKeyString : " + serverPublicKeyString);
        FinAppTrace.d("FinSSLSocketUtil", "serverSha256 : " + serverSha256);


        return TextUtils.equals(localPrincipalString, serverPrincipalString)
                && TextUtils.equals(localPublicKeyString, serverPublicKeyString)
                && TextUtils.equals(localSha256, serverSha256);


    }

    /**
     * Reads pairs of hex digits case-insensitively: for "1aF0", '1' and 'A' give 1<<4|10 = 0x1A,
     * then 'F' and '0' give 0xF0. The array holds chars/2 bytes, so a trailing odd character is
     * ignored.
     */
    public static byte[] hexToBytes(String hexString) {
        char[] chars = hexString.toCharArray();
        byte[] bytes = new byte[chars.length / 2];
        String BToHStr = "0123456789ABCDEF";
        for (int i = 0; i < bytes.length; i++) {
            int iTmp = (byte) (BToHStr.indexOf(Character.toUpperCase(chars[i * 2])) & 0xFF) << 4;
            iTmp |= (byte) (BToHStr.indexOf(Character.toUpperCase(chars[i * 2 + 1]))) & 0xFF;
            bytes[i] = (byte) iTmp;
        }
        return bytes;
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first: byte -85 masks to 171, 171>>>4 =
     * 10 gives 'A' and 171&0x0F = 11 gives 'B', so "AB". An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
