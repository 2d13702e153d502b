package com.xiaomi.jr.feature.account;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.hybrid.HybridMode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's SIM cards for web pages: per slot its display name and the activated phone number.
 */
@HybridFeature2("Account")
public class Account extends HybridPlugin {
    private static JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("Account.java", Account.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 40);
    }

    /**
     * One entry per slot, serialized under these JSON names.
     */
    static class SimInfo {
        @SerializedName("slot")
        int slot;

        @SerializedName("name")
        String name;

        @SerializedName("phoneNumber")
        String phoneNumber;
    }

    @HybridMethod(mode = HybridMode.Mode.ASYNC)
    public HybridResponse getSimInfo(HybridRequest request) {
        Context context = HybridUtils.getContext(request);
        List<SimInfo> sims = new ArrayList<>();
        // Slots run from 0 to count - 1. A count of 0 answers with an empty list.
        int count = TelephonyUtils.getPhoneCount();
        for (int slot = 0; slot < count; slot++) {
            SimInfo sim = new SimInfo();
            sim.slot = slot;
            sim.name = TelephonyUtils.getSimDisplayName(slot);
            // Name and number are sent as TelephonyUtils returns them, with no check for null.
            sim.phoneNumber = TelephonyUtils.getActivatedPhoneNumber(context, slot);
            sims.add(sim);
        }
        // Only the slot count is logged, never names or numbers.
        String message = "sim slots: " + count;
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new AccountAroundClosure(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails the call
        }
        return new HybridResponse(sims);
    }

    /**
     * Body of the logged MifiLog.d call, run through AccountAroundClosure.
     */
    static final void d_aroundBody0(Account account, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
