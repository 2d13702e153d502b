package com.norlatix.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.data.Session;

import java.lang.reflect.Proxy;
import java.util.UUID;

/**
 * Base of the payment screens' presenters. It keeps the session, the screen's arguments and the
 * attached view; while no view is attached, or the screen's view doesn't take these calls,
 * getView() gives a stand-in view whose calls do nothing, so a result that arrives after the
 * screen left is dropped.
 */
public abstract class BasePresenter<V extends PresentedView> implements Presenter {
    private static final String KEY_ID = "presenter_id";

    private final Class<V> viewClass;
    private final V detachedView;
    private V view;
    private Context context;
    private Session session;
    private Bundle arguments;
    private String id;
    private boolean initialized;
    private boolean initPending;
    private Bundle initState;

    protected BasePresenter(Class<V> viewClass) {
        this.viewClass = viewClass;
        this.detachedView = viewClass.cast(Proxy.newProxyInstance(viewClass.getClassLoader(),
                new Class<?>[]{viewClass}, (proxy, method, args) -> defaultValue(method.getReturnType())));
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type.isPrimitive() && type != void.class) {
            return type == long.class ? (Object) 0L : type == float.class ? (Object) 0f
                    : type == double.class ? (Object) 0d : type == byte.class ? (Object) (byte) 0
                    : type == short.class ? (Object) (short) 0 : (Object) 0;
        }
        return null;
    }

    /**
     * Runs once: a presenter kept across a configuration change is not initialised again. onInit
     * runs at the next attach, so its view calls come after the screen has made its views.
     */
    @Override
    public final void init(Context context, Session session, Bundle arguments, Bundle savedData) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = context.getApplicationContext();
        this.session = session;
        this.arguments = arguments;
        this.id = savedData != null && savedData.getString(KEY_ID) != null
                ? savedData.getString(KEY_ID) : UUID.randomUUID().toString();
        initPending = true;
        initState = savedData;
    }

    protected void onInit(Bundle savedState) {
    }

    @Override
    public void attach(PresentedView presentedView) {
        view = viewClass.isInstance(presentedView) ? viewClass.cast(presentedView) : null;
        if (initPending) {
            initPending = false;
            onInit(initState);
            initState = null;
        }
    }

    @Override
    public void detach() {
        view = null;
    }

    public V getView() {
        return view != null ? view : detachedView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Session getSession() {
        return session;
    }

    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void pause() {
        onPause();
    }

    protected void onPause() {
    }

    @Override
    public final void resume(PresentedView presentedView) {
        attach(presentedView);
        onResume(presentedView);
    }

    protected void onResume(PresentedView presentedView) {
    }

    @Override
    public final void release() {
        onRelease();
        view = null;
    }

    protected void onRelease() {
    }

    @Override
    public final void save(Bundle bundle) {
        bundle.putString(KEY_ID, id);
        onSave(bundle);
    }

    protected void onSave(Bundle bundle) {
    }
}
