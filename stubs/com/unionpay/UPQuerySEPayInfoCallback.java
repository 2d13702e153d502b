// Stand-in for the UnionPay SDK's secure-element pay query callback. Not the vendor's code.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onError(String seName, String seType, String errorCode, String errorDesc);

    void onResult(String seName, String seType, int index, Bundle result);
}
