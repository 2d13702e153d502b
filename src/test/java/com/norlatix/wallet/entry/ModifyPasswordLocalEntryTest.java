package com.norlatix.wallet.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.password.ui.ModifyPasswordFragment;
import com.norlatix.wallet.error.PassErrorException;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.PasswordErrorDialogFragment;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** Entry norlatix.modifyPassword: the change-password screen, which waits for its process to start. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordLocalEntryTest {

    /**
     * Opens the screen the way a caller would: the entry starts CommonActivity, which then hosts
     * the fragment.
     */
    private ModifyPasswordFragment open() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        // Every boolean account method answers false and every other one returns null, so no real
        // account is needed.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // True means the entry was handled; the caller's request code 4 must travel with the
        // started intent.
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.modifyPassword", caller, new Bundle(), 4));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        Intent intent = started.intent;
        // The host activity picks its screen from the class name in the fragment extra.
        assertEquals(ModifyPasswordFragment.class.getName(), intent.getStringExtra("fragment"));

        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ModifyPasswordFragment screen = null;
        // If several fragments match, the last one is kept.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModifyPasswordFragment) {
                screen = (ModifyPasswordFragment) fragment;
            }
        }
        assertNotNull(screen);
        return screen;
    }

    @Test
    public void theEntryOpensTheScreenWithInputLockedUntilTheProcessStarts() {
        // The password field starts disabled and stays so until the process has started.
        assertFalse(open().getView().findViewById(R.id.enter_password).isEnabled());
    }

    @Test
    public void aRefusedOldPasswordAsksToReenterOrRecoverIt() {
        ModifyPasswordFragment screen = open();
        PassErrorException.PassErrorInfo info = new PassErrorException.PassErrorInfo();
        info.title = "Wrong password";
        info.canInput = true;
        screen.onCheckPasswordError(1, "wrong", new PassErrorException(1, "wrong", info));
        // The dialog is shown by a transaction on the main looper, so the looper is idled before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment dialog = screen.getParentFragmentManager().findFragmentByTag("passErr");
        assertTrue(dialog instanceof PasswordErrorDialogFragment);
        // Not cancelable: back or an outside tap cannot dismiss it, leaving only the dialog's own
        // choices.
        assertFalse(((PasswordErrorDialogFragment) dialog).isCancelable());
    }
}
