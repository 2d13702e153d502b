/*
 * Hands view models to ViewModelProvider, building only FingerPayMethodModel from the session's
 * context and user id; any other requested class, or a reflective failure, gives null.
 */
package com.norlatix.counter.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.norlatix.common.data.Session;
import com.norlatix.fingerprint.viewmodle.FingerPayMethodModel;

import java.lang.reflect.InvocationTargetException;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private Session session;

    public ViewModelFactory(Session session) {
        this.session = session;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // True when the requested class is FingerPayMethodModel or a supertype of it, but the
            // constructor is looked up on the requested class, so that class must itself declare a
            // public (Context, String) constructor.
            if (modelClass.isAssignableFrom(FingerPayMethodModel.class)) {
                return modelClass.getConstructor(new Class[]{Context.class, String.class}).newInstance(session.getContext(),
                        session.getUserId());
            }
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
