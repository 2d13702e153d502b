/*
 * Replaces two TLS shortcuts with checking paths. Calls to SSLCertificateSocketFactory.getInsecure
 * are answered with getDefault, using the same handshake timeout and session cache, so the
 * returned factory does not come from getInsecure. Executions of checkServerTrusted in any
 * X509TrustManager implementation inside com.tencent.bugly packages are replaced outright. The
 * replacement rejects a null or empty chain and any auth type other than RSA, then requires each
 * trust manager from a TrustManagerFactory initialised with a null key store to accept the chain.
 */
package com.xiaomi.jr.common.utils;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class HttpSecurityAspect {
    private static final String TAG = "HttpSecurityAspect";

    @SuppressWarnings("DanglingJavadoc")
    @Around("callSSLGetInsecure()")
    public Object aroundCallSSLGetInsecure(ProceedingJoinPoint joinPoint) throws Throwable {
        // If reading the arguments fails, 0 and null are passed on to getDefault in their place.
        int handshakeTimeoutMillis = 0;
        SSLSessionCache cache = null;
        try {
            final Object[] args = joinPoint.getArgs();
            // The argument order matches getInsecure(int, SSLSessionCache).
            handshakeTimeoutMillis = (Integer) args[0];
            cache = (SSLSessionCache) args[1];
        } catch (Exception e) {
            Log.w(TAG, "Failed to get args in callSSLGetInsecure advice.", e);
        }
        // Return SSLCertificateSocketFactory safe to replace the method.
        return SSLCertificateSocketFactory.getDefault(handshakeTimeoutMillis, cache);
    }

    @SuppressWarnings("DanglingJavadoc")
    /** Any calls to SSLCertificateSocketFactory.getInsecure */
    @Pointcut("call(javax.net.ssl.SSLSocketFactory android.net.SSLCertificateSocketFactory.getInsecure(..))")
    private void callSSLGetInsecure() {
    }

    /**
     * proceed is never called, so the original checkServerTrusted body never runs; returning
     * normally means the chain was accepted, and throwing means it was rejected.
     */
    @Around("execCheckServerTrusted()")
    public void aroundExecCheckServerTrusted(ProceedingJoinPoint joinPoint) throws Throwable {
        final Object[] args = joinPoint.getArgs();
        X509Certificate[] x509Certificate;
        String authType;
        try {
            x509Certificate = (X509Certificate[]) args[0];
            authType = (String) args[1];
        } catch (Exception e) {
            Log.w(TAG, "Failed to get args in execCheckServerTrusted advice.", e);
            return;
        }
        //If X509Certificate array is null then launch exception
        if (x509Certificate == null)
            throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
        //If X509Certificate is empty then launch exception
        if (!(x509Certificate.length > 0))
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        //If authType is not RSA then launch exception
        if (!(null != authType && authType.equalsIgnoreCase("RSA")))
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        //The following parsing procedure for the certificate begins
        try {
            //TrustManagerFactory class get instance
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("");
            // A null KeyStore makes the standard factory use the platform's default trust anchors.
            tmf.init((KeyStore) null);
            // Every trust manager must accept the chain; the first one that throws ends the loop.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(x509Certificate, authType);
            }
        } catch (Exception e) {
            // Wrapping every failure, including a ClassCastException from a trust manager that is
            // not an X509TrustManager, makes callers always see a CertificateException.
            throw new CertificateException(e);
        }
    }

    @SuppressWarnings("DanglingJavadoc")
    /** All methods in Bugly package && who implements X509TrustManager */
    @Pointcut("execution(void javax.net.ssl.X509TrustManager+.checkServerTrusted(..)) && within(com.tencent.bugly..*)")
    private void execCheckServerTrusted() {
    }

    public static HttpSecurityAspect ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable th) {
            ajc$initFailureCause = th;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new HttpSecurityAspect();
    }

    private static Throwable ajc$initFailureCause;

    public static HttpSecurityAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.common.utils.HttpSecurityAspect",
                    ajc$initFailureCause);
        } else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
