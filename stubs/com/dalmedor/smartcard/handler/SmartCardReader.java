// Stand-in for the transit-card reader library's reader: takes NFC tags, runs the added handlers
// over ISO-DEP until one reads the card, and reports the result to the listener on the main
// thread. Not the vendor's code.
package com.dalmedor.smartcard.handler;

import android.app.Activity;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SmartCardReader {
    public interface SmartCardReaderListener {
        void onStartHandleTag();

        void onCompleteHandle(Bundle data);
    }

    private final List<SmartCardHandler> handlers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SmartCardReaderListener listener;
    private boolean polling;

    public SmartCardReader(Activity activity) {
    }

    public void addSmartCardHandler(SmartCardHandler handler) {
        handlers.add(handler);
    }

    public void setListener(SmartCardReaderListener listener) {
        this.listener = listener;
    }

    public void startPoll() {
        polling = true;
    }

    public void stopPoll() {
        polling = false;
    }

    public void shutdown() {
        polling = false;
        listener = null;
    }

    public void handleTag(Tag tag) {
        final SmartCardReaderListener l = listener;
        if (l == null) {
            return;
        }
        l.onStartHandleTag();
        new Thread(() -> {
            Bundle result = read(tag);
            mainHandler.post(() -> l.onCompleteHandle(result));
        }).start();
    }

    private Bundle read(Tag tag) {
        Bundle failed = new Bundle();
        failed.putBoolean("success", false);
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return failed;
        }
        try {
            isoDep.connect();
            for (SmartCardHandler handler : handlers) {
                Bundle data = handler.handle(isoDep);
                if (data != null) {
                    return data;
                }
            }
        } catch (IOException e) {
            return failed;
        } finally {
            try {
                isoDep.close();
            } catch (IOException ignored) {
                // closing a lost tag
            }
        }
        return failed;
    }
}
