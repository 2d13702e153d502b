/*
 * Wraps the platform password check for one process: checkPassword passes the process id and the
 * already-encrypted password to PlatformApiUtil.validatePassword and forwards the reply to a
 * CheckPasswordCallback. Each call builds its own anonymous ApiCallback, so calls share no state.
 */
package password.model;

import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ErrorHandleTask;
import com.norlatix.wallet.service.PlatformApiUtil;

public class CheckPasswordModel extends PresenterBase {

  private static final String TAG = "CheckPasswordModel";

  public CheckPasswordModel(Session session) {
    super(session);
  }

  public void checkPassword(String processId, String encryptPwd, final CheckPasswordCallback callback) {
    PlatformApiUtil.validatePassword(getSession(), processId, encryptPwd, new ApiCallback<ErrorHandleTask>(getContext()) {

      @Override
      protected void handleSuccess(ErrorHandleTask errorHandleTask) {
        // The base class handling runs first, then the log, and only then is the caller told.
        super.handleSuccess(errorHandleTask);

        WalletLogger.debug(TAG, "check pwd success");

        // The callback is optional; with null the check still runs, and only the base handling and
        // the log happen.
        if (callback != null) {
          callback.onSuccess(errorHandleTask);
        }
      }

      @Override
      protected void handleError(int errCode, String errDesc, Throwable catchedException) {
        super.handleError(errCode, errDesc, catchedException);

        WalletLogger.debug(
            TAG, "check pwd failed code : " + errCode + " ; errDesc : " + errDesc, catchedException);

        if (callback != null) {
          callback.onError(errCode, errDesc, catchedException);
        }
      }
    });
  }

  /**
   * Receives the outcome of checkPassword; onError gets the code, description and any caught
   * exception exactly as ApiCallback reported them.
   */
  public interface CheckPasswordCallback {

    void onSuccess(ErrorHandleTask errorHandleTask);

    void onError(int errorCode, String errDesc, Throwable throwable);
  }
}
