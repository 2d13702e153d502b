/*
 * Drives the password input screen from its launch arguments: onInit reads whether a password
 * already exists and whether the screen finishes on stop, then sets the title to the check or the
 * set text. The view later reads both flags back through isPassSet and isFinishOnStop.
 */
package password.presenter;

import android.os.Bundle;

import com.norlatix.password.contract.InputPasswordPresenterContract;
import com.norlatix.password.contract.InputPasswordView;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.platform.R;

public class InputPasswordPresenter extends BasePresenter<InputPasswordView> implements
    InputPasswordPresenterContract {
  private static final String TAG = "InputPasswordPresenter";

  private boolean isPassSet;
  private boolean needFinishOnStop;

  public InputPasswordPresenter() {
    super(InputPasswordView.class);
  }

  @Override
  protected void onInit(Bundle savedState) {
    super.onInit(savedState);

    WalletLogger.debug(TAG, "onInit savedState == null ? " + (savedState == null));

    Bundle args = getArguments();
    initArgs(args);
  }

  /**
   * Any exception, such as a null Bundle, is only logged; in that case both flags keep their Java
   * default of false and no title is set.
   */
  private void initArgs(Bundle args) {
    try {
      isPassSet = args.getBoolean("isPassSet");
      // Unlike isPassSet, which is false when the key is absent, this is true when absent, so
      // callers must pass false explicitly to turn it off.
      needFinishOnStop = args.getBoolean("needFinishOnStop", true);

      updateTitle();
    } catch (Exception e) {
      WalletLogger.error(TAG, "handleArgs error ==" + e);
    }
  }

  private void updateTitle() {
    String title;
    if (isPassSet) {
      title = getContext().getResources().getString(R.string.norlatix_check_password_title);
    } else {
      title = getContext().getResources().getString(R.string.norlatix_set_password_title);
    }
    getView().setTitle(title);
  }

  @Override
  public boolean isPassSet() {
    return isPassSet;
  }

  @Override
  public boolean isFinishOnStop() {
    return needFinishOnStop;
  }
}
