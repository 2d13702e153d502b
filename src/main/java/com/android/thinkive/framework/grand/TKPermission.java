/*
 * Deprecated facade over the support TKPermission. with() builds a Builder whose methods each
 * forward to the base builder, and fluent calls return this Builder so old call chains keep their
 * type.
 */
package com.android.thinkive.framework.grand;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jalvirex.framework.support.grand.IUserDefineDialog;

@Deprecated
public class TKPermission extends com.jalvirex.framework.support.grand.TKPermission{

    @Deprecated
    public static TKPermission.Builder with(@NonNull Activity activity) {
        return new TKPermission.Builder(activity);
    }

    @Deprecated
    public static class Builder extends com.jalvirex.framework.support.grand.TKPermission.Builder {

        @Deprecated
        public Builder(@NonNull Activity activity) {
            super(activity);
        }

        /**
         * Accepts the deprecated callback type, which extends the base callback, and returns this
         * builder for chaining.
         */
        @Deprecated
        public Builder callback(IPermissionCallback callback) {
            super.callback(callback);
            return this;
        }

        @Override
        @Deprecated
        public void request() {
            super.request();
        }

        @Override
        @Deprecated
        public void startRequest() {
            super.startRequest();
        }

        @Deprecated
        public void request(IPermissionCallback mIPermissionCallback) {
            super.request(mIPermissionCallback);
        }

        @Override
        @Deprecated
        public Builder setUserDefineTipDialog(IUserDefineDialog tipDialog) {
            super.setUserDefineTipDialog(tipDialog);
            return this;
        }

        /**
         * Returns this rather than the base result, so the chain stays on this Builder type.
         */
        @Override
        @Deprecated
        public TKPermission.Builder permissions(String[] permissions) {
            super.permissions(permissions);
            return this;
        }

        /**
         * 两版本判断统一处理
         */
        @Override
        @Deprecated
        public Builder permissions(String[] permissions, String[] permissions2) {
            // Only the first array reaches the request and permissions2 is dropped, so callers
            // must put every needed permission in the first argument.
            return permissions(permissions);
        }
    }
}
