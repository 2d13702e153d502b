/*
 * Registers a route that shows CounterWrapperFragment inside TranslucentActivity. enterForResult
 * passes the fragment class name and the caller's Bundle as extras and starts the activity for a
 * result under the caller's request code. available always returns true.
 */
package com.norlatix.counter.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.counter.ui.CounterWrapperFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(
        id = CounterWrapperEntry.ID
)
public class CounterWrapperEntry implements EntryProvider {
    public static final String ID = "norlatix.counterWraper";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        intent.putExtra("fragment", CounterWrapperFragment.class.getName());
        intent.putExtra("fragmentArguments", args);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public String getId() {
        return ID;
    }
}
