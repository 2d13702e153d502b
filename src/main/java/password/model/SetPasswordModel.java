/*
 * Sends a new, already-encrypted password for a process through PlatformApiUtil.setPassword and
 * reports the plain response or the error to a SetPasswordCallback. The anonymous ApiCallback runs
 * the base handling, logs, and then forwards to the caller if one was given.
 */
package password.model;

import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.service.PlatformApiUtil;

public class SetPasswordModel extends PresenterBase {

  private static final String TAG = "SetPasswordModel";

  public SetPasswordModel(Session session) {
    super(session);
  }

  public void setPassword(String processId, String encryptPwd, final SetPasswordCallback callback) {
    PlatformApiUtil.setPassword(getSession(), processId, encryptPwd, new ApiCallback<NorlatixResponse>(getContext()) {

      @Override
      protected void handleError(int errCode, String errDesc, Throwable catchedException) {
        // Base error handling runs first; the code and description are then logged and passed on
        // unchanged.
        super.handleError(errCode, errDesc, catchedException);

        WalletLogger.debug(TAG,
            "set pwd failed code :  " + errCode + " ; desc : " + errDesc, catchedException);

        if (callback != null) {
          callback.onError(errCode, errDesc, catchedException);
        }
      }

      @Override
      protected void handleSuccess(NorlatixResponse norlatixResponse) {
        super.handleSuccess(norlatixResponse);

        WalletLogger.debug(TAG, "set pwd success");

        // A null callback is allowed; the password is still set, but nobody is told.
        if (callback != null) {
          callback.onSuccess(norlatixResponse);
        }
      }
    });
  }

  public interface SetPasswordCallback {
    void onSuccess(NorlatixResponse norlatixResponse);

    void onError(int errorCode, String errDesc, Throwable throwable);
  }
}
