package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Answers one JS API call of a mini-program: success or failure with a JSON result, or a
 * cancel; an API that needs another screen starts it through here to get its result back.
 */
public interface ICallback {

    void onSuccess(JSONObject result);

    /**
     * Failure with a result object for the page; onFail() below gives none.
     */
    void onFail(JSONObject result);

    void onFail();

    void onCancel();

    /**
     * requestCode identifies the answer of the started screen.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
