/*
 * Contract for an object hosting a fragment. It forwards activity, fragment and jump-back results
 * and new intents, reports the result code, data and tag it will return, and handles back presses
 * and menu item selections.
 */
package com.norlatix.common.base;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public interface FragmentHost {
    void doActivityResult(int requestCode, int resultCode, Intent data);

    void doFragmentResult(int requestCode, int resultCode, Bundle data);

    void doJumpBackResult(int requestCode, Bundle data);

    void doNewActivityIntent(Intent intent);

    AnimatorFactory getAnimatorFactory();

    Fragment getHostFragment();

    int getResultCode();

    Bundle getResultData();

    String getResultTag();

    void onBackPressed();

    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Supplies transition animation resource ids for the enter, exit and pop cases, and can build
     * an Animator for a given fragment.
     */
    interface AnimatorFactory {
        Animator createAnimator(Fragment fragment, int enter);

        int getEnterResId();

        int getExitResId();

        int getPopEnterResId();

        int getPopExitResId();
    }
}
