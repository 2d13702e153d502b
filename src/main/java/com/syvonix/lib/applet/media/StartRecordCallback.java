/*
 * Starts recording after resumeCamera reopens a paused camera; it calls doStartRecord even when
 * the open failed, and doStartRecord then posts nothing unless the camera is previewing and not
 * recording.
 */
package com.syvonix.lib.applet.media;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StartRecordCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    final StartRecordAction startRecord;

    StartRecordCallback(StartRecordAction startRecordAction) {
        super(1);
        this.startRecord = startRecordAction;
    }

    public final void onResult(boolean opened) {
        this.startRecord.doStartRecord();
    }

    @Override
    public Unit invoke(Boolean opened) {
        onResult(opened.booleanValue());
        return Unit.INSTANCE;
    }
}
