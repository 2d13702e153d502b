/*
 * Registers an entry point that returns a result: it opens the full-screen host activity, names
 * OCRFragment as the fragment to show, and passes the caller's arguments through unchanged.
 */
package com.norlatix.ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.FullScreenActivity;

@entry.router.annotation.RegisterEntry(id = OCREntry.ENTRY_ID, needReturnResult = true)
public class OCREntry implements EntryProvider{

    public static final String ENTRY_ID = "norlatix." + "ocr";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        // The launcher supplies both the context and the request code, so the result goes back to
        // whoever called enterForResult.
        Intent intent = new Intent(launcher.getContext(), FullScreenActivity.class);
        intent.putExtra("fragment", OCRFragment.class.getName());
        intent.putExtra("fragmentArguments", args);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        // Always reports the entry as available, whatever the context.
        return true;
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }


}
