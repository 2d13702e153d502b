/*
 * Fetches the SMS gateway configuration from the passport service, caches its serialized form in
 * shared preferences, and verifies a mobile ticket with bounded retries. querySmsGateway lets only
 * one caller query at a time. Other callers block on LOCK until the active query ends, then read
 * the cached value. The in-progress flag and LOCK are static, so this holds across all instances
 * and callers. verifyMobileOriginal retries only on credential errors, sleeping as RETRY_DELAYS_MS
 * gives. buildKey and randomId are standalone string helpers.
 */
package account.uplink;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.SharedPreferencesUtil;

import account.uplink.PassportConstants.Scene;
import account.uplink.model.SmsGatewayConfig;
import account.uplink.model.VerifyResult;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static account.uplink.PassportConstants.PH_TYPE;
import static account.uplink.PassportConstants.SMS_GATEWAY_KEY;

public class UplinkHelper {
    public static final String SMS_SENT_ACTION = "com.xiaomi.account.service.SMS_SENT";
    public static final String GATEWAY_SP_NAME = "gateway_sp_name";
    private static final String TAG = "PassportUplink";
    /**
     * Wait before each retry in verifyMobileOriginal; seven entries allow up to eight calls,
     * waiting 97000 ms in total (2000+5000+10000+4×20000) if every call fails.
     */
    private static final int[] RETRY_DELAYS_MS = { 2000, 5000, 10000, 20000, 20000, 20000, 20000 };
    private static final Object LOCK = new Object();
    /**
     * True while one thread runs the remote gateway query; it is claimed without the lock but
     * cleared under LOCK so that waiters wake.
     */
    private static AtomicBoolean inProgress = new AtomicBoolean(false);

    // request sms config info

    public static SmsGatewayConfig querySmsGateway(final Context context,
                                                   final String appId,
                                                   final String key,
                                                   final String sceneId)
        throws IllegalArgumentException, InvalidResponseException,
        AccessDeniedException, AuthenticationFailureException, IOException, InterruptedException {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) ||
            TextUtils.isEmpty(sceneId)) {
            throw new IllegalArgumentException(" query gateways invalid params ");
        }
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context,
                                                                                GATEWAY_SP_NAME);

        // getAndSet claims the run atomically: the caller that sees false performs the query, and
        // any caller arriving while it is set sees true and waits instead.
        if (inProgress.getAndSet(true)) {
            // There is another task in progress
            synchronized (LOCK) {
                AccountLog.i(TAG, "Waiting for an existing querySmsGateway to finish");
                // The flag is rechecked under LOCK in a loop, so a clear-and-notify that happens
                // before wait() is reached cannot be missed, and a spurious wakeup just waits
                // again.
                while (inProgress.get()) {
                    LOCK.wait();
                }
                AccountLog.i(TAG, "The existing querySmsGateway finished");
                // Waiters return whatever is cached once the run ends; if that run threw, this is
                // an earlier saved value, or null when nothing was ever saved.
                if (!TextUtils.isEmpty(sharedPreferencesUtil.getString(SMS_GATEWAY_KEY))) {
                    return SmsGatewayConfig.parse(sharedPreferencesUtil.getString(SMS_GATEWAY_KEY));
                } else {
                    return null;
                }
            }
        }

        // We can run querySmsGateway in this thread
        try {
            // Both the fixed LOGIN scene code and the caller's sceneId are sent, and the type is
            // always PH_TYPE.
            SmsGatewayConfig config = XMPassport.querySmsGateway(appId,
                                                                 PH_TYPE,
                                                                 Scene.LOGIN.getSceneId(),
                                                                 sceneId,
                                                                 key);

            String smsGatewayStr = config.serialize();
            AccountLog.i(TAG, "QuerySmsGwTask: Fetched sms gateways, writing into system settings.");
            sharedPreferencesUtil.saveString(SMS_GATEWAY_KEY, smsGatewayStr);
            return config;
        } finally {
            // Runs on success or failure so the flag is cleared and waiters released; notifyAll
            // under LOCK pairs with the waiters' locked check.
            synchronized (LOCK) {
                inProgress.set(false);
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Calls the remote verify; on InvalidCredentialException it waits RETRY_DELAYS_MS[attempts]
     * and tries again, returning null once the seventh retry also fails. Other exceptions, and an
     * interrupt during sleep, propagate at once.
     */
    public VerifyResult verifyMobileOriginal(String appId,
                                             final String key,
                                             String phoneNumber,
                                             String callbackUrl,
                                             String ticket)
        throws AccessDeniedException, InvalidResponseException, AuthenticationFailureException,
        IllegalArgumentException, InvalidParameterException, IOException, InterruptedException {
        if (TextUtils.isEmpty(ticket)) {
            throw new IllegalArgumentException("verify param ticket is null ");
        }
        int attempts = 0;
        while (true) {
            try {
                VerifyResult result = XMPassport.verifyMobileOrignal(appId,
                                                       key,
                                                       phoneNumber,
                                                       callbackUrl,
                                                       ticket);
                return result;
            } catch (final InvalidCredentialException e) {
                AccountLog.d(TAG, " verify ticket faild and retry again !");
                if (attempts < RETRY_DELAYS_MS.length) {
                    AccountLog.e(TAG, "Wait " + RETRY_DELAYS_MS[attempts] + " ms for retry["
                            + "#" + attempts + "]");
                    Thread.sleep(RETRY_DELAYS_MS[attempts]);
                    attempts++;
                    continue;
                } else {
                    // Out of retries
                    return null;
                }
            }
        }
    }

    /**
     * Joins MO_TYPE, osType and userInfo with '#', so ("ios", "u1") gives "MO#ios#u1"; a null
     * argument appears as "null".
     */
    public static String buildKey(String osType, String userInfo) {
        return String.format("%s#%s#%s", PassportConstants.MO_TYPE, osType, userInfo);
    }

    /**
     * The first six characters of a random UUID string are six lowercase hex digits, with no dash.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().substring(0, 6);
    }
}
