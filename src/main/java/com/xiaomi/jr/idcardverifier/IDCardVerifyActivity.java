package com.xiaomi.jr.idcardverifier;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Scans the ID card with the Megvii ID-card quality SDK. The SDK needs its licence: without one
 * (the stand-in grants none) the page reports a cancelled verification.
 */
public class IDCardVerifyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new d.c.b.b_2(getApplicationContext()).a() <= 0) {
            MifiLog.d("ID-card quality SDK has no licence");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    static final void firstCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: front " + result);
    }

    static final void secondCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: back " + result);
    }

    static final void thirdCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: retry " + result);
    }

    static final void fourthCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: failed " + result);
    }

    static final void fifthCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: done " + result);
    }

    static final void firstLogCallBody(IDCardVerifyActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void secondLogCallBody(IDCardVerifyActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
