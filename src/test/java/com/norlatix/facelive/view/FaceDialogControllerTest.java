package com.norlatix.facelive.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.norlatix.facelive.R;
import com.norlatix.facelive.ui2.DialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Face liveness: the result dialog shows its texts and hands the buttons to the flow. */
@RunWith(RobolectricTestRunner.class)
public class FaceDialogControllerTest {
    @Test
    public void confirmOnlyDialogReportsConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDialogController controller = new FaceDialogController(activity);
        // Same order as the flow uses: create, then bind, then show.
        controller.create();
        Map<String, String> map = new HashMap<>();
        map.put("titleStr", "Verify failed");
        map.put("confirmStr", "Retry");
        StringBuilder calls = new StringBuilder();
        // The map has no cancelStr, so the cancel button stays hidden, as checked below.
        controller.bind(map, Gravity.BOTTOM, false, new DialogListener() {
            @Override
            public void onConfirm() {
                calls.append("confirm");
            }

            @Override
            public void onCancel() {
                calls.append("cancel");
            }
        });
        controller.show();

        // The buttons live in the dialog's window, not the activity's, so they are looked up on
        // the dialog's decor view.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.cancel_ID).getVisibility());
        root.findViewById(R.id.confirm_ID).performClick();
        // Only the confirm listener ran.
        assertEquals("confirm", calls.toString());
    }
}
