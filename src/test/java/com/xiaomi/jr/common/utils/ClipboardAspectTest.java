package com.xiaomi.jr.common.utils;

import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.net.Uri;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardAspectTest {

    @Test
    public void readingAUriClipReturnsTheClip() throws Throwable {
        final ClipData clip = new ClipData("link", new String[]{"text/uri-list"}, new ClipData.Item(Uri.parse("content://notes/1")));
        Factory factory = new Factory("ClipboardAspectTest.java", ClipboardAspectTest.class);
        JoinPoint.StaticPart part = factory.makeSJP("method-call", factory.makeMethodSig("1", "getPrimaryClip",
                "android.content.ClipboardManager", "", "", "", "android.content.ClipData"), 1);
        AroundClosure read = new AroundClosure(new Object[]{Factory.makeJP(part, null, null)}) {
            @Override
            public Object run(Object[] state) {
                return clip;
            }
        };
        assertSame(clip, ClipboardAspect.aspectOf().aroundCallGetPrimaryClip(read.linkClosureAndJoinPoint(0)));
    }

    @Test
    public void copyingAUriClipGoesThrough() throws Throwable {
        ClipData clip = ClipData.newRawUri("link", Uri.parse("content://notes/1"));
        Factory factory = new Factory("ClipboardAspectTest.java", ClipboardAspectTest.class);
        JoinPoint.StaticPart part = factory.makeSJP("method-call", factory.makeMethodSig("1", "setPrimaryClip",
                "android.content.ClipboardManager", "android.content.ClipData", "clip", "", "void"), 1);
        ClipboardAspect.aspectOf().aroundCallSetPrimaryClip(Factory.makeJP(part, null, null, clip));
    }
}
