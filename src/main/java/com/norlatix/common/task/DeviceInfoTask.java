/*
 * Task whose Result is filled with the phone-number pairs that TelephonyUtils reads through the
 * given context. Task.call builds the empty Result reflectively, so Result relies on its implicit
 * public no-argument constructor.
 */
package com.norlatix.common.task;

import android.content.Context;

import androidx.core.util.Pair;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.TelephonyUtils;

import java.util.List;

public class DeviceInfoTask extends Task<DeviceInfoTask.Result> {

    private Context context;

    public static class Result {
        public List<Pair<Integer, String>> pairs;
    }

    public DeviceInfoTask(Context context) {
        super(Result.class);
        this.context = context;
    }

    @Override
    protected void fill(Result target) throws PaymentException {
        target.pairs = TelephonyUtils.getPhoneNumbers(context);
    }
}
