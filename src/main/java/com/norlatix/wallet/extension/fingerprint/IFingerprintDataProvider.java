/*
 * Declares the fingerprint data operations that FingerprintProviders forwards to after loading an
 * implementation under its data entry name. Several methods take a type string, for which the four
 * constants give PAY, TRANSFER, WITHDRAW and RECHARGE; checkIdentity instead works within a
 * session and process id.
 */
package com.norlatix.wallet.extension.fingerprint;

import android.content.Context;

import com.norlatix.common.data.Session;
import com.norlatix.core.runtime.XmlNode;

/**
 * 提供指纹验证接口
 */
public interface IFingerprintDataProvider extends XmlNode {

    String PAY_TYPE = "PAY";

    String TRANSFER_TYPE = "TRANSFER";

    String WITHDRAW_TYPE = "WITHDRAW";

    String RECHARGE_TYPE = "RECHARGE";

    /**
     * 校验指纹掉密码接口
     * @return true 验证通过
     */
    boolean checkIdentity(Session session, String processId, String password);

    /**
     * 当前指纹功能是否打开
     */
    boolean isEnabledFor(Context context, String type);

    /**
     * 当前是否有可用指纹
     */
    boolean hasFingerprintEnrolled(Context context);

    /**
     * 获取指纹验证 token
     */
    String getFingerprintToken(Context context, String type);


    /**
     * 打开指纹支付功能
     */
    void setEnabledFor(Context context, String type);

    /**
     * 获取硬件的指纹状态
     */
    int getFingerprintStatus(Context context);
}
