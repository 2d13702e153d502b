/*
 * Contract for getting the AccountCertification of one subscription id, with failure reported as
 * CertificationException.
 */
package certification.obtain;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;

/**
 * 获取卡证书。
 */
public interface CertificationObtainer {

    AccountCertification obtainCertification(Context context, int subId) throws CertificationException;
}
