/*
 * Builds VerifyFingerPrintViewModel by reflection through its (Context, String) constructor,
 * passing the session's context and user id.
 */
package com.norlatix.fingerprint.viewmodle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.norlatix.common.data.Session;

import java.lang.reflect.InvocationTargetException;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private Session mSession;

    public ViewModelFactory(Session session) {
        mSession = session;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
           // Any class that is not VerifyFingerPrintViewModel, or lacks that constructor, or a
           // reflection failure, makes create return null; failures print a stack trace first.
           if (modelClass.isAssignableFrom(VerifyFingerPrintViewModel.class)) {
                return modelClass.getConstructor(Context.class, String.class)
                        .newInstance(mSession.getContext(), mSession.getUserId());
            }

       } catch (IllegalAccessException | InvocationTargetException | InstantiationException
                | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
