/*
 * Base presenter holding a view, a Session with its memory storage, launch arguments and a
 * ModelRegistry. Its final lifecycle methods (init, attach, resume, pause, save, detach, release)
 * each call a matching overridable on-hook. View calls go through a dynamic proxy whose handler
 * queues every call and replays the queue on the real view whenever one is attached, so presenter
 * code can call getView on the main thread at any time. save writes the random presenter id into
 * the Bundle and init reads it back, together with the fields handled by AutoSaveUtil.
 */
package com.norlatix.sdk.common.base;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.SessionData;
import com.norlatix.common.data.Session;
import com.norlatix.sdk.common.decorator.AutoSaveUtil;
import com.norlatix.sdk.common.utils.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class Presenter<T extends IView> implements IPresenter {

    private static final String KEY_SAVE_ID = "SAVE_ID";

    private String mId;

    private Context mContext;

    private T mView;

    /**
     * Lazily built proxy implementing the view interface; getView hands this out, never the raw
     * view.
     */
    private T mViewProxy;

    private final Class<T> mViewInterface;

    private SessionData mMemoryStorage;

    private Session mSession;

    private Bundle mArguments;

    private final ModelRegistry mModelRegistry;

    private final PendingEventInvocationHandler mInvocationHandler;

    public Presenter(Class<T> clz) {
        this.mId = UUID.randomUUID().toString();
        this.mViewInterface = clz;
        this.mModelRegistry = new ModelRegistry();
        this.mInvocationHandler = new PendingEventInvocationHandler();
    }

    private void checkInLifecycle() {
        if (mContext == null) {
            throw new IllegalStateException("Do not call this method before onInit");
        }
    }

    @Override
    public final void attach(IView view) {
        this.mView = (T) view;
        // Queued view calls are replayed before onAttach, so the view receives them in the order
        // they were made.
        mInvocationHandler.applyPendingEvent();

        onAttach();
    }

    protected void onAttach() {
    }

    @Override
    public final void detach() {
        onDetach();
        // Once the view is cleared, calls through getView queue up again until the next attach.
        this.mView = null;
    }

    protected void onDetach() {
    }

    protected Bundle getArguments() {
        checkInLifecycle();
        return mArguments;
    }

    @Override
    public Context getContext() {
        checkInLifecycle();
        return mContext;
    }

    @Override
    public String getId() {
        return mId;
    }

    protected SessionData getMemoryStorage() {
        checkInLifecycle();
        return mMemoryStorage;
    }

    @Override
    public Session getSession() {
        checkInLifecycle();
        return mSession;
    }

    protected T getView() {
        Utils.ensureOnMainThread();
        // Created once per presenter; the interface given to the constructor fixes which methods
        // the proxy accepts.
        if (mViewProxy == null) {
            mViewProxy = (T) Proxy
                    .newProxyInstance(mViewInterface.getClassLoader(), new Class[] { mViewInterface },
                            mInvocationHandler);
        }

        return mViewProxy;
    }

    @Override
    public final void init(Context context, Session session, Bundle arguments, Bundle savedState) {

        this.mContext = context.getApplicationContext();
        this.mSession = session;
        this.mArguments = arguments;
        this.mMemoryStorage = session.getMemoryStorage();

        // The registry gets the same context and session, so models subscribed later share this
        // presenter's session.
        mModelRegistry.init(context, session);
        if (savedState != null) {
            // On recreation the saved id replaces the fresh UUID, so the presenter keeps one id
            // across save and restore.
            mId = savedState.getString(KEY_SAVE_ID);
            AutoSaveUtil.restore(this, savedState);
        }

        onInit(savedState);
    }

    protected void onInit(Bundle savedState) {
    }

    @Override
    public final void pause() {
        onPause();
    }

    protected void onPause() {
    }

    @Override
    public final void release() {
        onRelease();
        this.mView = null;
        // Pending view calls are dropped here, so anything queued while no view was attached is
        // never delivered.
        mInvocationHandler.clear();
        mModelRegistry.release();
    }

    protected void onRelease() {
    }

    @Override
    public final void resume(IView view) {
        onResume(view);
    }

    protected void onResume(IView view) {
    }

    @Override
    public final void save(Bundle bundle) {
        bundle.putString(KEY_SAVE_ID, mId);
        AutoSaveUtil.save(this, bundle);

        onSave(bundle);
    }

    protected void onSave(Bundle bundle) {
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Bundle result) {

    }

    protected final void subscribe(IModel model, IModel.ModelSubscriber subscriber) {
        checkInLifecycle();
        mModelRegistry.subscribe(model, subscriber);
    }

    protected final void unsubscribe(IModel model) {
        checkInLifecycle();
        mModelRegistry.unsubscribe(model);
    }

    public enum LifecycleEvent {
        INIT, ATTACH, DETACH, RELEASE
    }

    private class PendingEventInvocationHandler implements InvocationHandler {

        private Queue<ViewEvent> mPendingViewEvents;

        public PendingEventInvocationHandler() {
            mPendingViewEvents = new LinkedList<>();
        }

        public void applyPendingEvent() {
            // With no view attached, calls stay queued in arrival order.
            if (mView == null) {
                return;
            }

            while (!mPendingViewEvents.isEmpty()) {
                ViewEvent event = mPendingViewEvents.poll();
                Method method = event.mMethod;
                Object[] args = event.mArgs;

                try {
                    // If a replayed call throws, the loop stops: that event has already been
                    // polled and is lost, while later events stay queued.
                    method.invoke(mView, args);
                } catch (Exception e) {
                    throw new IllegalStateException("apply pending method invocation error when view attached", e);
                }
            }
        }

        public void clear() {
            mPendingViewEvents.clear();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Utils.ensureOnMainThread();
            ViewEvent viewEvent = new ViewEvent();

            viewEvent.mMethod = method;
            viewEvent.mArgs = args;

            // Every call is queued first, even when a view is attached, so live calls cannot
            // overtake earlier queued ones.
            mPendingViewEvents.offer(viewEvent);

            applyPendingEvent();
            // The caller always gets null back, whatever the view method's return type.
            return null;
        }

        private class ViewEvent {
            Method mMethod;

            Object[] mArgs;

            public ViewEvent() {

            }
        }

    }
}
