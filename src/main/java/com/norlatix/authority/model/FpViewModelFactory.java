/*
 * Builds view models reflectively by calling their public (Context, String) constructor with the
 * application context and user id held here.
 */
package com.norlatix.authority.model;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FpViewModelFactory implements ViewModelProvider.Factory {

    private Context mContext;
    private String mUserId;

    public FpViewModelFactory(Context context, String userId) {
        mContext = context.getApplicationContext();
        mUserId = userId;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            // If a model class lacks that constructor or the constructor throws, create prints the
            // stack trace and returns null.
            return modelClass.getConstructor(Context.class, String.class).newInstance(mContext, mUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
