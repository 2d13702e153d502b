package com.norlatix.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.info.ui.NorlatixInfoActivity;
import com.norlatix.info.ui.NorlatixInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** norlatix.info: the personal payment info screen (balance, cards, NFC cards, settings). */
@RunWith(RobolectricTestRunner.class)
public class NorlatixInfoEntryTest {
    private Intent started;

    @Test
    public void infoEntryOpensTheInfoScreenWithItsProcess() {
        // Registers the bundle's entries so norlatix.info can be found by id.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.info"});
        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        // The launcher records the intent instead of starting it. The request code 2 is not
        // checked.
        EntryManager.getInstance().getEntry("norlatix.info").enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }, args, 2);
        assertEquals(NorlatixInfoActivity.class.getName(), started.getComponent().getClassName());
        // The host learns which fragment to show from "fragment", and the caller's arguments
        // travel unchanged in "fragmentArguments".
        assertEquals(NorlatixInfoFragment.class.getName(), started.getStringExtra("fragment"));
        assertEquals("p-1", started.getBundleExtra("fragmentArguments").getString("processId"));

        // the screen opens with its title in its toolbar
        NorlatixInfoActivity activity = Robolectric.buildActivity(NorlatixInfoActivity.class, started).setup().get();
        // Runs posted work so the toolbar title is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.norlatix_info_title), String.valueOf(toolbar.getTitle()));
    }
}
