package com.norlatix.common.ui.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.base.pub.StepFragment;
import com.xiaomi.jr.account.AccountManagerApi;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment host screens: a host shows the step its intent names and passes results back. */
@RunWith(RobolectricTestRunner.class)
public class StepHostTest {

    public static class FirstStep extends StepFragment {
        int resultRequest = -1;
        int resultCode;
        Bundle resultData;

        @Override
        public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
            this.resultRequest = requestCode;
            this.resultCode = resultCode;
            this.resultData = data;
        }
    }

    public static class SecondStep extends StepFragment {
        @Override
        public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static <T extends Fragment> T top(CommonActivity activity, Class<T> type) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return type.cast(fragments.get(fragments.size() - 1));
    }

    @Test
    public void hostShowsTheNamedStepAndPassesStepResultsBack() {
        // The app's start hands the account system to the payment module; here no one is signed in.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Bundle args = new Bundle();
        args.putString("order", "o-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment", FirstStep.class.getName())
                .putExtra("fragmentArguments", args);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        FirstStep first = top(activity, FirstStep.class);
        assertEquals("o-1", first.getArguments().getString("order"));

        first.startFragmentForResult(SecondStep.class, null, 7, "second");
        SecondStep second = top(activity, SecondStep.class);
        Bundle paid = new Bundle();
        paid.putString("status", "paid");
        second.setResult(Activity.RESULT_OK, paid);
        second.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, first.resultRequest);
        assertEquals(Activity.RESULT_OK, first.resultCode);
        assertEquals("paid", first.resultData.getString("status"));

        // A jump back that closes the flagged step hands the jumping step's result to its caller.
        first.startFragmentForResult(SecondStep.class, null, 8, "flagged");
        SecondStep flagged = top(activity, SecondStep.class);
        flagged.addFlag("back");
        flagged.startFragmentForResult(SecondStep.class, null, 9, "third");
        Bundle done = new Bundle();
        done.putString("status", "done");
        top(activity, SecondStep.class).setResult(Activity.RESULT_OK, done);
        top(activity, SecondStep.class).finish("back", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, first.resultRequest);
        assertEquals("done", first.resultData.getString("status"));

        // The root step's result is the activity's result.
        first.setResult(Activity.RESULT_CANCELED, paid);
        first.finish();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("paid", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }
}
