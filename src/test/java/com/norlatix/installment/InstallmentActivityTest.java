package com.norlatix.installment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.base.pub.StepFragment;
import com.xiaomi.jr.account.AccountManagerApi;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installment pay: its host shows the installment step, locked to portrait on a phone. */
@RunWith(RobolectricTestRunner.class)
public class InstallmentActivityTest {

    /**
     * A step with an empty layout, so the host's behaviour is checked without the installment
     * step's own views.
     */
    public static class InstallmentStep extends StepFragment {
        @Override
        public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void hostShowsTheInstallmentStepInPortraitWithoutActionBar() {
        // Account proxy: boolean methods answer false, all others null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Bundle args = new Bundle();
        args.putString("orderId", "o-9");
        // The host builds the step named by "fragment" and gives it the "fragmentArguments"
        // bundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallmentActivity.class)
                .putExtra("fragment", InstallmentStep.class.getName())
                .putExtra("fragmentArguments", args);
        InstallmentActivity activity = Robolectric.buildActivity(InstallmentActivity.class, intent).setup().get();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The step is the last fragment added. Any fragment the host adds earlier comes before it.
        Fragment step = fragments.get(fragments.size() - 1);
        assertEquals(InstallmentStep.class, step.getClass());
        assertEquals("o-9", step.getArguments().getString("orderId"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Passes both when there is no action bar and when one exists but is hidden.
        assertFalse(activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing());
    }
}
