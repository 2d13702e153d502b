/*
 * Router entry registered as "norlatix.authority" that opens BottomSheetActivity hosting either
 * the fingerprint screen or the password screen, chosen from the caller's arguments, and returns
 * the activity result to the caller under its request code.
 */
package com.norlatix.authority.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.authority.ui.VerifyFpFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;

@entry.router.annotation.RegisterEntry(id = "norlatix.authority")
public class AuthorityLocalEntry implements EntryProvider {

    private static final String TAG = "AuthorityLocalEntry";

    @Override
    public String getId() {
        return "norlatix.authority";
    }

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle arguments, int requestCode) {
        WalletLogger.debug(TAG, "enter");
        Intent intent = new Intent(resultLauncher.getContext(), BottomSheetActivity.class);

        // The chosen fragment class and the caller's own arguments travel as the "fragment" and
        // "fragmentArguments" extras, so keys such as "tradeId" go along to the hosted screen.
        Class clazz = getEntranceClass(arguments);
        intent.putExtra("fragment", clazz.getName());
        intent.putExtra("fragmentArguments", arguments);

        resultLauncher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        // Always offered, whatever the context.
        return true;
    }

    /**
     * 根据参数判断调起验证密码还是验证指纹
     */
    private Class getEntranceClass(Bundle arguments) {
        Class clazz;
        // Fingerprint is used only when the caller sets "canUseFinger" and supplies a non-empty
        // "tradeId"; for example, canUseFinger true with no tradeId still yields
        // InputPasswordFragment. arguments must not be null.
        boolean canUseFinger = arguments.getBoolean("canUseFinger", false);
        String tradeId = arguments.getString("tradeId");
        if (canUseFinger && !TextUtils.isEmpty(tradeId)) {
            clazz = VerifyFpFragment.class;
        } else {
            clazz = InputPasswordFragment.class;
        }
        return clazz;
    }
}
