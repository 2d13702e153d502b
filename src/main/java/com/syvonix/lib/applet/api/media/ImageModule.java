/*
 * Exposes five image-related applet API events and routes each one to a handler that is built on
 * first use and does the actual work. invoke picks the route by event name, and any unknown name
 * fails the callback. Saving to the photo album first goes through a scope permission request and
 * reaches the handler only if that request is allowed. Activity results are forwarded to the same
 * handler instance that served the earlier calls.
 */
package com.syvonix.lib.applet.api.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager;
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean;
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.LazyKt;

import org.json.JSONObject;

public final class ImageModule extends BaseApi {
    /**
     * Holds the lazy wrapper; every use goes through getImageModuleHandler, so all events and
     * activity results share one handler instance.
     */
    private final Lazy imageModuleHandler$delegate;
    private final Activity mActivity;
    private final ApiListener mApiListener;

    static {
        new Companion();
    }

    public ImageModule(Activity activity, ApiListener apiListener) {
        super(activity);
        this.mActivity = activity;
        this.mApiListener = apiListener;
        // The handler is created lazily on first use
        this.imageModuleHandler$delegate = LazyKt.lazy(new Function0<ImageModuleHandler>() {
            @Override
            public ImageModuleHandler invoke() {
                // Reads mActivity and mApiListener through the outer instance; invoke runs only on
                // the first getValue, by which time the constructor has set both fields.
                return new ImageModuleHandler(ImageModule.this.mActivity, ImageModule.this.mApiListener);
            }
        });
    }

    private final void chooseImage(String event, JSONObject param, ICallback callback) {
        FinAppTrace.d("ImageModule", "chooseImage param=" + param);
        this.getImageModuleHandler().chooseImage(event, param, callback);
    }

    private final void compressImage(JSONObject param, ICallback callback) {
        this.getImageModuleHandler().compressImage(param, callback);
    }

    private final ImageModuleHandler getImageModuleHandler() {
        Lazy delegate = this.imageModuleHandler$delegate;
        return (ImageModuleHandler) delegate.getValue();
    }

    private final void previewImage(JSONObject param, ICallback callback) {
        this.getImageModuleHandler().previewImage(param, callback);
    }

    private final void previewMedia(JSONObject param, ICallback callback) {
        this.getImageModuleHandler().previewMedia(param, callback);
    }

    private final void saveImageToPhotosAlbum(final String event, final JSONObject param, final ICallback callback) {
        String appId = AppletRuntime.Companion.getAppId();
        // A missing app id falls back to an empty string so the scope manager can still be
        // constructed.
        if (appId == null) {
            appId = "";
        }
        Context context = this.getContext();
        AppletScopeManager scopeManager = new AppletScopeManager(context, appId);
        AppletScopeBean scopeBean = AppletScopeBean.Companion.getBean(context, "scope.writePhotosAlbum");
        // If no bean exists for the album-write scope name, the caller gets the invalid-scope
        // response and no permission request is made.
        if (scopeBean == null) {
            CallbackHandlerKt.invalidScope(callback, event);
            return;
        }
        // The handler is reached only from this callback when allowed is true; a refusal reports
        // authDeny with the same event name.
        scopeManager.requestScope(scopeBean, new AppletScopeRequestCallback() {
            @Override
            public void allow(boolean allowed) {
                if (allowed) {
                    ImageModule.this.getImageModuleHandler().saveImageToPhotosAlbum(event, param, callback);
                } else {
                    CallbackHandlerKt.authDeny(callback, event);
                }
            }
        });
    }

    @Override
    public String[] apis() {
        // Names listed here need a matching case in invoke; a listed name without a case would hit
        // the default branch and fail.
        return new String[]{"chooseImage", "previewImage", "previewMedia", "compressImage", "saveImageToPhotosAlbum"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        FinAppTrace.d("ImageModule", "invoke event=" + event + " param=" + param + " callback=" + callback);
        // Each case returns right after dispatch; only chooseImage and saveImageToPhotosAlbum
        // receive the event name, which they pass on to the handler or to the error responses.
        switch (event) {
            case "chooseImage":
                this.chooseImage(event, param, callback);
                return;
            case "previewImage":
                this.previewImage(param, callback);
                return;
            case "previewMedia":
                this.previewMedia(param, callback);
                return;
            case "saveImageToPhotosAlbum":
                this.saveImageToPhotosAlbum(event, param, callback);
                return;
            case "compressImage":
                this.compressImage(param, callback);
                return;
            default:
                break;
        }
        // Reached only for names not matched above; for example, "takePhoto" falls through here
        // and onFail is called without any detail.
        callback.onFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // Forwarded without checking requestCode, so the handler decides which results belong to
        // it.
        this.getImageModuleHandler().onActivityResult(requestCode, resultCode, data, callback);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
