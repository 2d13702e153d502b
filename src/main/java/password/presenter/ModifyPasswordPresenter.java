/*
 * Runs the change-password flow as a state machine over ModifyStep: startProcess opens a server
 * process, the old password is verified, and then the new password is typed twice and submitted
 * through confirm. The view reports each finished or edited input through onInputChanged, and the
 * replies from CheckPasswordModel and SetPasswordModel move mStep on. Only the process id survives
 * a saved state, and every request uses it.
 */
package password.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ErrorHandleTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.password.contract.ModifyPasswordContract.ModifyPasswordPresenterContract;
import com.norlatix.password.contract.ModifyPasswordContract.ModifyPasswordView;
import password.model.CheckPasswordModel;
import password.model.SetPasswordModel;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordView> implements
    ModifyPasswordPresenterContract, AutoSaveMarkers {

  private static final String TAG = "ModifyPasswordPresenter";

  /**
   * Steps advance in declaration order; a mismatch or a failed save goes back to
   * SAVE_INPUT_NEW_PASSWORD, not to the old-password check.
   */
  enum ModifyStep {
    CHECK_OLD_PASSWORD,
    SAVE_INPUT_NEW_PASSWORD,
    SAVE_INPUT_NEW_PASSWORD_CONFIRM,
    SET_NEW_PASSWORD_READY
  }

  @AutoSave
  private String mProcessId;

  private ModifyStep mStep;

  private String mNewPassword;
  private String mNewPasswordConfirm;

  public ModifyPasswordPresenter() {
    super(ModifyPasswordView.class);
  }

  @Override
  protected void onInit(Bundle savedState) {
    super.onInit(savedState);

    // A non-null id here was restored from saved state; mStep was not saved, so the flow resumes
    // at verifying the old password.
    if (mProcessId != null) {
      mStep = ModifyStep.CHECK_OLD_PASSWORD;
      getView().showCheckPasswordInput();
    }
  }

  @Override
  public void startProcess() {
    getView().showProgress(getContext().getString(R.string.norlatix_handle_loading));
    PlatformApiUtil.startDefaultProcess(getSession(), "CHANGE_PAYPASS", "", new ApiCallback<ProcessInfo>(getContext()) {
      @Override
      protected void handleSuccess(ProcessInfo info) {
        super.handleSuccess(info);

        WalletLogger.debug(TAG, "start process success");

        getView().showCheckPasswordInput();

        mStep = ModifyStep.CHECK_OLD_PASSWORD;
        mProcessId = info.mProcessId;
      }

      @Override
      protected void handleError(int errCode, String errDesc, Throwable catchedException) {
        super.handleError(errCode, errDesc, catchedException);

        WalletLogger
            .debug(TAG, "start process failed code : " + errCode + " ; errDesc : " + errDesc,
                catchedException);

        getView().onProcessFailed(errDesc);
      }
    });
  }

  @Override
  public void onInputChanged(String result, boolean isComplete) {
    // An incomplete input disables confirm; if both entries were ready, editing drops back one
    // step, so deleting a digit after finishing the confirmation means it must be completed again.
    if (!isComplete) {
      getView().setConfirmEnabled(false);

      if (mStep == ModifyStep.SET_NEW_PASSWORD_READY) {
        mStep = ModifyStep.SAVE_INPUT_NEW_PASSWORD_CONFIRM;
      }
    } else {
      // A complete but empty result is rejected with a message, and the step does not change.
      if (TextUtils.isEmpty(result)) {
        getView().showMessage(getContext().getString(R.string.norlatix_password_error));
        return;
      }

      // No case matches SET_NEW_PASSWORD_READY, so a further complete input is ignored until
      // confirm is pressed or an edit happens.
      switch (mStep) {
        case CHECK_OLD_PASSWORD:
          // The step stays put while the check is pending, so another completed input sends the
          // check again.
          verifyOldPassword(result);
          break;
        case SAVE_INPUT_NEW_PASSWORD:
          mNewPassword = result;
          mStep = ModifyStep.SAVE_INPUT_NEW_PASSWORD_CONFIRM;
          getView().showConfirmPasswordInput();
          break;
        case SAVE_INPUT_NEW_PASSWORD_CONFIRM:
          mNewPasswordConfirm = result;
          mStep = ModifyStep.SET_NEW_PASSWORD_READY;
          getView().setConfirmEnabled(true);
          break;
      }
    }
  }

  @Override
  public void confirm() {
    if (mStep == ModifyStep.SET_NEW_PASSWORD_READY) {
      saveNewPassword();
    }
  }

  private void verifyOldPassword(String oldPassword) {
    getView().showConfirmProgress();

    CheckPasswordModel checkPasswordModel = new CheckPasswordModel(getSession());
    checkPasswordModel.checkPassword(mProcessId, oldPassword,
        new CheckPasswordModel.CheckPasswordCallback() {
          @Override
          public void onSuccess(ErrorHandleTask errorHandleTask) {

            getView().showNewPasswordInput();

            mStep = ModifyStep.SAVE_INPUT_NEW_PASSWORD;
          }

          // The step stays CHECK_OLD_PASSWORD, so the next completed input retries the check.
          @Override
          public void onError(int errorCode, String errDesc, Throwable catchedException) {

            getView().onCheckPasswordError(errorCode, errDesc, catchedException);
          }
        });
  }

  private void saveNewPassword() {
    // TextUtils.equals treats two nulls as equal; on a mismatch both entries are discarded and
    // input restarts at the first new-password entry.
    if (!TextUtils.equals(mNewPassword, mNewPasswordConfirm)) {
      getView().onPasswordMismatch();

      mStep = ModifyStep.SAVE_INPUT_NEW_PASSWORD;
      mNewPassword = null;
      mNewPasswordConfirm = null;

      return;
    }

    // Only the confirmation copy is sent, which equals the first entry here; both fields are
    // cleared before the request goes out.
    final String newPasswordConfirm = mNewPasswordConfirm;
    mNewPassword = null;
    mNewPasswordConfirm = null;

    getView().startSubmitting();

    SetPasswordModel setPasswordModel = new SetPasswordModel(getSession());
    setPasswordModel.setPassword(mProcessId, newPasswordConfirm,
        new SetPasswordModel.SetPasswordCallback() {
          @Override
          public void onSuccess(NorlatixResponse norlatixResponse) {

            getView().onModifySuccess();
          }

          @Override
          public void onError(int errorCode, String errDesc, Throwable catchedException) {
            getView().onModifyError(errorCode, errDesc, catchedException);

            // After a failed save, the new password is entered twice again without repeating the
            // old-password check.
            mStep = ModifyStep.SAVE_INPUT_NEW_PASSWORD;
          }
        });
  }
}
