package com.norlatix.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.data.Session;

/**
 * Presenter driven by a fragment's lifecycle: init, attach/detach around start/stop, pause/resume,
 * save, then release.
 */
public interface Presenter {
    void attach(PresentedView presentedView);

    void detach();

    Context getContext();

    String getId();

    Session getSession();

    void handleResult(int requestCode, int resultCode, Intent data);

    void init(Context context, Session session, Bundle arguments, Bundle savedData);

    void pause();

    void release();

    void resume(PresentedView presentedView);

    void save(Bundle bundle);
}
