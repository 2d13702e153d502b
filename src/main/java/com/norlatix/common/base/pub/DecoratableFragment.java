/*
 * Keeps a set of Decoratable helpers for a fragment and runs each StepFragment lifecycle step on
 * the base class first, then on every registered helper. Helpers are registered through decorate,
 * which the constructor reaches by passing this fragment to DecoratorHelper. Create, start,
 * resume, pause, stop, destroy, save-state and activity-result steps reach every helper. Attach,
 * activity-created, view inflation and detach reach only helpers that are FragmentDecorator
 * instances. findDecoratorByType returns a registered helper by its class.
 */
package com.norlatix.common.base.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.base.Decoratable;
import com.norlatix.common.base.Decorator;
import com.norlatix.common.base.DecoratorHelper;
import com.norlatix.common.base.FragmentDecorator;

import java.util.concurrent.ConcurrentHashMap;

public class DecoratableFragment extends StepFragment implements Decorator {
    private static final String TAG = "DecoratableFragment";

    /**
     * Keyed by each helper's exact runtime class, so one instance per class; stays null until the
     * first decorate call, which is why every hook checks for null, and iteration follows hash
     * order rather than registration order.
     */
    private ConcurrentHashMap<Class<? extends Decoratable>, Decoratable> mDecorators;

    public DecoratableFragment() {
        // Runs inside the constructor, so any decorate call it triggers happens before subclass
        // field initializers and subclass constructor bodies have run.
        DecoratorHelper.decorate(this);
    }

    @Override
    public void decorate(Decoratable decoratable) {
        Log.v(TAG, "DecoratableFragment.decorate, " + decoratable.getClass() + ", "
                + DecoratableFragment.this.getClass());
        if (mDecorators == null) {
            mDecorators = new ConcurrentHashMap<Class<? extends Decoratable>, Decoratable>();
        }

        // Matching uses exact classes, so a helper of class A and one of a subclass of A can both
        // be registered, while a second instance of A throws and leaves the map unchanged.
        if (mDecorators.containsKey(decoratable.getClass()))
            throw new IllegalArgumentException("Only one decorator is valid for the same type!");

        mDecorators.put(decoratable.getClass(), decoratable);

        // Called only after the put succeeds, so a rejected duplicate is never linked back to this
        // fragment.
        decoratable.addDecorator(DecoratableFragment.this);

    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // The base step runs before the helpers, so helpers observe whatever state the superclass
        // has just set up.
        super.doActivityCreated(savedInstanceState);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                if (decoratable instanceof FragmentDecorator) {
                    ((FragmentDecorator) decoratable).onFragmentCreate(savedInstanceState);
                }
            }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onActivityResult(requestCode, resultCode, data);
            }
    }

    @Override
    public void doAttach(Activity activity) {
        super.doAttach(activity);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                if (decoratable instanceof FragmentDecorator) {
                    ((FragmentDecorator) decoratable).attachActivity(activity);
                }
            }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onCreate(savedInstanceState);
            }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onDestroy();
            }
    }

    @Override
    public void doDetach() {
        super.doDetach();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                if (decoratable instanceof FragmentDecorator) {
                    ((FragmentDecorator) decoratable).onDetach();
                }
            }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view always comes from the superclass; helpers are only notified of the
        // inflation, and anything their onCreateView returns is discarded.
        View view = super.doInflateView(inflater, container, savedInstanceState);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                if (decoratable instanceof FragmentDecorator) {
                    ((FragmentDecorator) decoratable).onCreateView(inflater, container, savedInstanceState);
                }
            }

        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onPause();
            }
    }

    @Override
    public void doResume() {
        super.doResume();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onResume();
            }
    }

    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onSaveInstanceState(outState);
            }
    }

    @Override
    public void doStart() {
        super.doStart();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onStart();
            }
    }

    @Override
    public void doStop() {
        super.doStop();
        if (mDecorators != null)
            for (Decoratable decoratable : mDecorators.values()) {
                decoratable.onStop();
            }
    }

    public <T extends FragmentDecorator> T findDecoratorByType(Class<T> clazz) {
        // Lookup needs the exact registered class: a supertype or subtype key returns null, and so
        // does any call made before the first registration.
        return mDecorators != null ? (T) mDecorators.get(clazz) : null;
    }
}
