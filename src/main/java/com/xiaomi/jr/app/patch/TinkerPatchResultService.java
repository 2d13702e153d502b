/*
 * Handles the outcome of a Tinker patch attempt. It logs the result through MifiLogAspect's around
 * advice and reports the patch id and outcome to SensorsTracker as an AirFix event. It then stops
 * the patch service process. On success it also stores the patch id, deletes the raw patch file
 * and may open HostActivity with a notify message. The join point description built at class load
 * is reused for every log call.
 */
package com.xiaomi.jr.app.patch;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.xiaomi.jr.app.HostActivity;
import com.xiaomi.jr.common.utils.DeviceInfoUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.sensorsdata.SensorsTracker;
import com.xiaomi.jr.tinkerpatch.TinkerPatchManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TinkerPatchResultService extends DefaultTinkerResultService {
    private static final String TAG = "TinkerPatchRetService";
    /**
     * Static description of the MifiLog.i call; onPatchResult combines it with runtime arguments
     * on each call.
     */
    private static JoinPoint.StaticPart logJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TinkerPatchResultService.java", TinkerPatchResultService.class);
        logJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 28);
    }

    @Override
    public void onPatchResult(PatchResult result) {
        try {
            // When the result is null nothing else runs, so the patch service process is not
            // killed in that case.
            if (result == null) {
                MifiLog.e(TAG, "ResultService received null result!!!!");
                return;
            }
            // The whole array, format string followed by its argument, is passed to MifiLog.i by
            // logMessage.
            String[] options = {"ResultService receive result: %s", result.toString()};
            JoinPoint joinPoint = Factory.makeJP(logJoinPoint, this, null, TAG, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            // The order must match the casts in PatchResultClosure.run.
            Object[] state = {this, TAG, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new PatchResultClosure(state).linkClosureAndJoinPoint(4096));
            int patchId = TinkerPatchManager.patchId;
            // Only positive ids are tracked. For example, patchId 3 with a successful result sends
            // patch_id "3" and fix_result "成功" (success); a failure sends "失败" (failure).
            if (patchId > 0) {
                MifiLog.d(TAG, "patchId=" + patchId);
                Map<String, String> params = new HashMap<>();
                params.put("patch_id", String.valueOf(patchId));
                params.put("fix_result", result.isSuccess? "成功" : "失败");
                SensorsTracker.getInstance().track("AirFix", params);
            }

            // Runs for failed and successful results alike, before the success-only steps.
            TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
            if (result.isSuccess) {
                DeviceInfoUtils.setPatchId(getApplicationContext(), patchId);
                deleteRawPatchFile(new File(result.rawPatchFilePath));
                MifiLog.d(TAG, "TinkerPatchManager.sNotifyMsg=" + TinkerPatchManager.notifyMessage);
                // HostActivity opens only when a notify message is set; FLAG_ACTIVITY_NEW_TASK is
                // required because a Service starts it.
                if (!TextUtils.isEmpty(TinkerPatchManager.notifyMessage)) {
                    Intent intent = new Intent(this, HostActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.xiaomi.jr.notify_msg", TinkerPatchManager.notifyMessage);
                    startActivity(intent);
                }
            }
        } catch (Throwable throwable) {
            // Any throwable from the advice or the body, checked ones included, leaves unchanged
            // without a throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Called from PatchResultClosure.run; only tag and options are used.
     */
    static final void logMessage(TinkerPatchResultService service, String tag, String[] options, JoinPoint joinPoint) {
        MifiLog.i(tag, options);
    }

    // Rethrows whatever the logging advice throws without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
