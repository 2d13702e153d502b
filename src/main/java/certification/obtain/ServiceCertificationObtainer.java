/*
 * Gets a card certification by asking the CertificationClient singleton for the given subscription
 * id, using the appId and appKey fixed at construction. Both request failures and I/O failures
 * become CertificationException, so callers of CertificationObtainer handle a single checked type.
 */
package certification.obtain;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;

import app.account.phonenumber.certification.CertificationClient;
import app.account.phonenumber.certification.CertificationRequestException;

import java.io.IOException;

public class ServiceCertificationObtainer implements CertificationObtainer {

    private final String appId;
    private final String appKey;

    /**
     * 通过{@link CertificationClient}获取证书信息。
     */
    public ServiceCertificationObtainer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public AccountCertification obtainCertification(Context context, int subId) throws CertificationException {
        try {
            return CertificationClient.getInstance(context).requestCertification(subId, appId, appKey);
        } catch (CertificationRequestException e) {
            // The original exception is kept as the cause, so its message and stack trace stay
            // available to whoever catches the wrapper.
            throw new CertificationException(e);
        } catch (IOException e) {
            throw new CertificationException(e);
        }
    }
}
