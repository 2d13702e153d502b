package com.norlatix.common.base.pub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.norlatix.common.R;
import com.norlatix.common.base.ContainerHost;
import com.norlatix.common.base.FragmentHost;

import java.util.HashSet;

/**
 * One step of a payment flow, shown by a BaseActivity. A step starts the next step (in the same
 * activity or in another container activity), sets its result and finishes; the step that
 * started it then gets the result in doFragmentResult. finish(flag, close) jumps back to the step
 * that added the flag, which gets doJumpBackResult.
 */
public class StepFragment extends Fragment implements FragmentHost {
    /**
     * Keys of the step's own saved state: the request code, caller, result and flags survive
     * recreation.
     */
    static final String KEY_REQUEST_CODE = "step_request_code";
    static final String KEY_CALLER = "step_caller";
    static final String KEY_FLAGS = "step_flags";
    static final String KEY_RESULT_CODE = "step_result_code";
    static final String KEY_RESULT_DATA = "step_result_data";

    /**
     * Animates a step in and out with the slide animators of the payment screens; a subclass
     * makes the animator of a transition.
     */
    public abstract static class StepAnimator implements AnimatorFactory {
        @Override
        public int getEnterResId() {
            return R.animator.norlatix_fragment_slide_left_enter;
        }

        @Override
        public int getExitResId() {
            return R.animator.norlatix_fragment_slide_left_exit;
        }

        @Override
        public int getPopEnterResId() {
            return R.animator.norlatix_fragment_slide_right_enter;
        }

        @Override
        public int getPopExitResId() {
            return R.animator.norlatix_fragment_slide_right_exit;
        }
    }

    /** The slide animators as they are defined. */
    public static class StepAnimatorFactory extends StepAnimator {
        @Override
        public Animator createAnimator(Fragment fragment, int transitResId) {
            // Loads the resource as is; nextAnim from the transaction decides which of the four
            // slides it is.
            return AnimatorInflater.loadAnimator(fragment.getActivity(), transitResId);
        }
    }

    /** Into a step that opens on top: the slides as they are defined. */
    public static class ForwardAnimatorFactory extends StepAnimatorFactory {
    }

    /** Back from a step that opened on top: the step comes in and goes out with the return slides. */
    public static class ReturnAnimatorFactory extends StepAnimatorFactory {
        /**
         * Enter and exit are the return slides, so a step shown with this factory slides in the
         * back direction.
         */
        @Override
        public int getEnterResId() {
            return R.animator.norlatix_fragment_slide_right_enter;
        }

        @Override
        public int getExitResId() {
            return R.animator.norlatix_fragment_slide_right_exit;
        }
    }

    private AnimatorFactory mAnimatorFactory;
    /**
     * -1 means no result: finishStep then gives the caller nothing, and jumpBack may open such a
     * top page again in a new screen.
     */
    private int mRequestCode = -1;
    /**
     * The tag of the step that started this one, or null for a root step, whose finish closes the
     * activity.
     */
    private String mCaller;
    private HashSet<String> mFlags = new HashSet<>();
    /**
     * Runs the posted stop of a hidden step on the main thread, after the current work is done.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Whether doStart and doResume have run, so that each stop or pause hook runs once per start
     * and a hidden step is not stopped twice.
     */
    private boolean mStepStarted;
    private boolean mStepResumed;
    /**
     * A step that finishes without setResult reports the step as cancelled.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;

    // ---- the lifecycle hooks that the steps override ----

    public void doAttach(Activity activity) {
    }

    public void doCreate(Bundle savedInstanceState) {
    }

    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void doActivityCreated(Bundle savedInstanceState) {
    }

    public void doStart() {
    }

    public void doResume() {
    }

    public void doPause() {
    }

    public void doStop() {
    }

    public void doDestroy() {
    }

    public void doDetach() {
    }

    public void doSaveInstanceState(Bundle outState) {
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
    }

    @Override
    public void doNewActivityIntent(Intent intent) {
    }

    public boolean doOptionsItemSelected(MenuItem item) {
        // Home in the action bar acts as back.
        if (item.getItemId() == android.R.id.home) {
            doBackPressed();
            return true;
        }
        return false;
    }

    /** Back (or home) leaves the step with the result set so far, cancelled by default. */
    public void doBackPressed() {
        finish();
    }

    protected void handleArguments(Bundle arguments) {
    }

    protected void onAnimationStart() {
    }

    protected void onAnimationEnd() {
    }

    protected void onEnterAnimationEnd() {
    }

    protected void onBackAnimationEnd() {
    }

    // ---- navigation ----

    public void startFragment(Class<? extends FragmentHost> fragment, Bundle args) {
        startFragment(fragment, args, null, null);
    }

    public void startFragment(Class<? extends FragmentHost> fragment, Bundle args, String title,
                              Class<? extends ContainerHost> containerClz) {
        startFragmentForResult(fragment, args, -1, title, containerClz);
    }

    public void startFragmentForResult(Class<? extends FragmentHost> fragment, Bundle args, int code, String title) {
        startFragmentForResult(fragment, args, code, title, null);
    }

    /**
     * Shows the step in this activity, or, with a container class other than this activity's, in
     * a new container activity whose result comes back to doFragmentResult.
     */
    public void startFragmentForResult(Class<? extends FragmentHost> fragment, Bundle args, int code, String title,
                                       Class<? extends ContainerHost> containerClz) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A null container, or this activity's own class, shows the step here, and getTag()
        // becomes the new step's caller.
        if (containerClz == null || containerClz == activity.getClass()) {
            ((BaseActivity) activity).showStep(fragment.getName(), args, title, code, getTag());
            return;
        }
        Intent intent = new Intent(activity, containerClz);
        intent.putExtra(BaseActivity.KEY_FRAGMENT, fragment.getName());
        intent.putExtra(BaseActivity.KEY_FRAGMENT_ARGUMENTS, args);
        intent.putExtra(BaseActivity.KEY_FRAGMENT_TITLE, title);
        // Always put, -1 included, so the new screen nests its result under KEY_FRAGMENT_RESULT.
        intent.putExtra(BaseActivity.KEY_FRAGMENT_REQUEST_CODE, code);
        // A negative code starts the screen for no result, so no result comes back to this step.
        if (code >= 0) {
            startActivityForResult(intent, code);
        } else {
            startActivity(intent);
        }
    }

    public void addFlag(String flag) {
        // A flag makes this step a target of finish(flag, close); the set is saved with the step.
        mFlags.add(flag);
    }

    boolean hasFlag(String flag) {
        return mFlags.contains(flag);
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle data) {
        // data may be null; resultIntent gives an empty bundle in its place when the activity
        // closes.
        mResultCode = resultCode;
        mResultData = data;
    }

    /** Leaves this step; its result goes to the step (or activity) that started it. */
    public void finish() {
        Activity activity = getActivity();
        // Outside a BaseActivity, the whole activity finishes and no step result is delivered.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishStep(this);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Goes back to the step that added the flag (in this screen or one that started it), closing it
     * too when close is true; that step gets this step's result code and data in doJumpBackResult.
     */
    public void finish(String flag, boolean close) {
        Activity activity = getActivity();
        // The jump carries the result set so far, RESULT_CANCELED with null data if setResult was
        // never called.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).jumpBack(this, mResultCode, mResultData, flag, close);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Set by showStep before the step is added; onSaveInstanceState keeps it across recreation.
     */
    void setStepInfo(int requestCode, String caller) {
        mRequestCode = requestCode;
        mCaller = caller;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    String getCaller() {
        return mCaller;
    }

    public void setAnimatorFactory(AnimatorFactory factory) {
        mAnimatorFactory = factory;
    }

    @Override
    public AnimatorFactory getAnimatorFactory() {
        return mAnimatorFactory;
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    @Override
    public int getResultCode() {
        return mResultCode;
    }

    @Override
    public Bundle getResultData() {
        return mResultData;
    }

    @Override
    public String getResultTag() {
        // The result is tagged with the caller step's tag.
        return mCaller;
    }

    @Override
    public void onBackPressed() {
        doBackPressed();
    }

    // ---- Fragment callbacks, handed to the hooks ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        doAttach(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote before doCreate runs, so the hooks already see
        // the request code, caller, result and flags.
        if (savedInstanceState != null) {
            mRequestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, -1);
            mCaller = savedInstanceState.getString(KEY_CALLER);
            mResultCode = savedInstanceState.getInt(KEY_RESULT_CODE, Activity.RESULT_CANCELED);
            mResultData = savedInstanceState.getBundle(KEY_RESULT_DATA);
            @SuppressWarnings("unchecked")
            HashSet<String> flags = (HashSet<String>) savedInstanceState.getSerializable(KEY_FLAGS);
            if (flags != null) {
                mFlags = flags;
            }
        }
        doCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return doInflateView(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A step covered by a later step gets no doStart when the activity starts; onHiddenChanged
        // starts it once it is shown.
        if (!isHidden()) {
            mStepStarted = true;
            doStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            mStepResumed = true;
            doResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseStep();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopStep();
    }

    /**
     * Pairs with doResume: runs doPause only after doResume, and once.
     */
    private void pauseStep() {
        if (mStepResumed) {
            mStepResumed = false;
            doPause();
        }
    }

    private void stopStep() {
        if (mStepStarted) {
            mStepStarted = false;
            doStop();
        }
    }

    /**
     * A step that the next one covers (hidden) is stopped once the work that opened the next step
     * has ended, as a transaction committed in the usual way would do it, and started again when
     * it is back on top; while hidden, the activity's own start passes it by.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Posted, so the stop comes after the work that hid this step, such as showStep, has
            // ended. A step shown again before the post runs keeps running.
            mHandler.post(() -> {
                if (isHidden()) {
                    pauseStep();
                    stopStep();
                }
            });
        } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // Shown again while started: start, and resume if the fragment is resumed, each only
            // if it hasn't run already.
            if (!mStepStarted) {
                mStepStarted = true;
                doStart();
            }
            if (isResumed() && !mStepResumed) {
                mStepResumed = true;
                doResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        doDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_CODE, mRequestCode);
        outState.putString(KEY_CALLER, mCaller);
        outState.putInt(KEY_RESULT_CODE, mResultCode);
        outState.putBundle(KEY_RESULT_DATA, mResultData);
        outState.putSerializable(KEY_FLAGS, mFlags);
        doSaveInstanceState(outState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another screen found no flagged step, so the search repeats in this screen, with this
        // step as the jumping one.
        if (resultCode == ContainerHost.RESULT_CODE_JUMP_BACK && data != null) {
            ((BaseActivity) getActivity()).jumpBack(this,
                    data.getIntExtra(BaseActivity.KEY_JUMP_BACK_RESULT_CODE, Activity.RESULT_CANCELED),
                    data.getBundleExtra(BaseActivity.KEY_JUMP_BACK_DATA), data.getStringExtra(BaseActivity.KEY_JUMP_BACK_FLAG),
                    data.getBooleanExtra(BaseActivity.KEY_JUMP_BACK_CLOSE, false));
        } else if (data != null && data.hasExtra(BaseActivity.KEY_FRAGMENT_RESULT)) {
            // A result from a step screen opened by startFragmentForResult arrives as a step
            // result.
            doFragmentResult(requestCode, resultCode, data.getBundleExtra(BaseActivity.KEY_FRAGMENT_RESULT));
        } else {
            // Any other result, including one with null data, goes to doActivityResult.
            doActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The hook sees the item first; the platform handles it only when the hook returns false.
        return doOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // nextAnim 0 means the transaction set no animation for this step; a step with no activity
        // also falls back.
        if (nextAnim == 0 || getActivity() == null) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        // nextAnim comes from the transaction, whose animations another step's factory may have
        // chosen. Without a factory of its own, this step loads the resource directly.
        Animator animator = mAnimatorFactory != null ? mAnimatorFactory.createAnimator(this, nextAnim)
                : AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                StepFragment.this.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                StepFragment.this.onAnimationEnd();
                // enter is true when this step comes in, and false when it is hidden or removed.
                if (enter) {
                    onEnterAnimationEnd();
                } else {
                    onBackAnimationEnd();
                }
            }
        });
        return animator;
    }
}
