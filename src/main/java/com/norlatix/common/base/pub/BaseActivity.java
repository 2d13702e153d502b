package com.norlatix.common.base.pub;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norlatix.common.base.ContainerHost;
import com.norlatix.common.base.Decoratable;
import com.norlatix.common.base.Decorator;
import com.norlatix.common.base.DecoratorHelper;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.data.SessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of the payment steps. It shows the step named by the "fragment" extra (with the
 * "fragmentArguments" bundle and the "fragmentTitle" title), keeps the steps started inside it in
 * a stack, hands each finished step's result to the step that started it, and returns the root
 * step's result to the caller of the activity.
 */
public class BaseActivity extends AppCompatActivity implements ContainerHost, Decorator {
    private static final String TAG = "BaseActivity";

    public static final String KEY_FRAGMENT = "fragment";
    public static final String KEY_FRAGMENT_ARGUMENTS = "fragmentArguments";
    public static final String KEY_FRAGMENT_TITLE = "fragmentTitle";
    public static final String KEY_FRAGMENT_RESULT = "fragmentResult";
    /** Marks a page that a step opened for its result (doFragmentResult); an entry's page has none. */
    public static final String KEY_FRAGMENT_REQUEST_CODE = "fragmentRequestCode";
    public static final String KEY_JUMP_BACK_FLAG = "jumpBackFlag";
    public static final String KEY_JUMP_BACK_CLOSE = "jumpBackClose";
    /** A jump-back across screens: the jumping step's result code and data. */
    public static final String KEY_JUMP_BACK_RESULT_CODE = "jumpBackResultCode";
    public static final String KEY_JUMP_BACK_DATA = "jumpBackData";
    private static final String KEY_SESSION = "session";
    private static final String KEY_STEPS = "steps";

    /** The presenters of the steps, by the step's view id; they outlive configuration changes. */
    public final Map<String, Presenter> mPresenters = new HashMap<>();

    private final List<Decoratable> mDecorators = new ArrayList<>();
    private ArrayList<String> mSteps = new ArrayList<>();
    private Session mSession;
    private int mStepCount;
    private final Configuration mConfiguration = new Configuration();

    public BaseActivity() {
        DecoratorHelper.decorate(this);
    }

    @Override
    public void decorate(Decoratable decoratable) {
        mDecorators.add(decoratable);
        decoratable.addDecorator(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        doPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A screen that gave up in doPreCreate (it called finish) is not set up any further.
        if (isFinishing()) {
            return;
        }
        mConfiguration.setTo(getResources().getConfiguration());
        if (savedInstanceState != null) {
            mSession = SessionUtils.restore(this, savedInstanceState.getParcelable(KEY_SESSION), null);
            ArrayList<String> steps = savedInstanceState.getStringArrayList(KEY_STEPS);
            if (steps != null) {
                mSteps = steps;
            }
        } else {
            mSession = SessionManager.getSession(this);
        }
        doCreate(savedInstanceState);
        for (Decoratable decoratable : mDecorators) {
            decoratable.onCreate(savedInstanceState);
        }
        handleCreate(savedInstanceState);
    }

    protected void doPreCreate(Bundle savedInstanceState) {
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    /** Shows the step named by the intent, unless the activity is being restored. */
    protected void handleCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String fragment = intent.getStringExtra(KEY_FRAGMENT);
        if (!TextUtils.isEmpty(fragment)) {
            showStep(fragment, intent.getBundleExtra(KEY_FRAGMENT_ARGUMENTS),
                    intent.getStringExtra(KEY_FRAGMENT_TITLE), -1, null);
        }
    }

    public boolean hasSession() {
        return mSession != null;
    }

    public Session getSession() {
        return mSession;
    }

    public boolean isInDialog() {
        return false;
    }

    protected boolean isBigTextSizeSupported() {
        return true;
    }

    @Override
    public int getContainerResId() {
        return android.R.id.content;
    }

    /**
     * Adds the step on top of this activity's steps.
     *
     * @param requestCode the code the caller gets the result under, or -1 for no result
     * @param caller      the tag of the step that started it, or null for the activity's root
     */
    void showStep(String fragmentName, Bundle args, String title, int requestCode, String caller) {
        Fragment fragment;
        try {
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
        } catch (Exception e) {
            Log.e(TAG, "can't create step " + fragmentName, e);
            finish();
            return;
        }
        fragment.setArguments(args == null ? new Bundle() : args);
        if (fragment instanceof StepFragment) {
            ((StepFragment) fragment).setStepInfo(requestCode, caller);
        }
        String tag;
        do {
            tag = "step" + (++mStepCount) + ":" + fragmentName;
        } while (mSteps.contains(tag));
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = getTopStep();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (top != null && fragment instanceof StepFragment
                && ((StepFragment) fragment).getAnimatorFactory() != null) {
            StepFragment.AnimatorFactory factory = ((StepFragment) fragment).getAnimatorFactory();
            transaction.setCustomAnimations(factory.getEnterResId(), factory.getExitResId());
        }
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(getContainerResId(), fragment, tag).commitAllowingStateLoss();
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // A step started from another step's own setup: the manager runs this one after it.
        }
        mSteps.add(tag);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    protected void startInitFragment(Class<? extends Fragment> fragment, Bundle args, int requestCode,
            String title, String caller) {
        showStep(fragment.getName(), args, title, requestCode, caller);
    }

    protected boolean needSuperOnBackPressed() {
        return false;
    }

    public void updateSession(Session session) {
        mSession = session;
    }

    Fragment getTopStep() {
        if (mSteps.isEmpty()) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(mSteps.get(mSteps.size() - 1));
    }

    private void removeStep(Fragment step) {
        mSteps.remove(step.getTag());
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (step instanceof StepFragment && ((StepFragment) step).getAnimatorFactory() != null) {
            StepFragment.AnimatorFactory factory = ((StepFragment) step).getAnimatorFactory();
            transaction.setCustomAnimations(factory.getPopEnterResId(), factory.getPopExitResId());
        }
        transaction.remove(step);
        Fragment top = getTopStep();
        if (top != null) {
            transaction.show(top);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /** Ends the step: its result goes to its caller step, or, for the root, to the activity's caller. */
    void finishStep(StepFragment step) {
        if (mSteps.size() <= 1 || step.getCaller() == null) {
            close(step.getResultCode(), resultIntent(step.getResultData()));
            return;
        }
        removeStep(step);
        Fragment caller = getSupportFragmentManager().findFragmentByTag(step.getCaller());
        if (caller instanceof StepFragment && step.getRequestCode() >= 0) {
            ((StepFragment) caller).doFragmentResult(step.getRequestCode(), step.getResultCode(), step.getResultData());
        }
    }

    /**
     * Removes the steps above the one flagged (and that one too when close is set), which gets the
     * jumping step's result code and data; with no flagged step here, this screen closes with them
     * for the step that started it, and a page opened above the jumping step for no result (its
     * result page) stays shown in a new screen of this kind.
     */
    void jumpBack(StepFragment from, int resultCode, Bundle data, String flag, boolean close) {
        for (int i = mSteps.size() - 1; i >= 0; i--) {
            Fragment step = getSupportFragmentManager().findFragmentByTag(mSteps.get(i));
            if (step instanceof StepFragment && ((StepFragment) step).hasFlag(flag)) {
                while (mSteps.size() > i + 1) {
                    removeStep(getTopStep());
                }
                if (close) {
                    StepFragment flagged = (StepFragment) step;
                    if (mSteps.size() <= 1 || flagged.getCaller() == null) {
                        close(resultCode, resultIntent(data));
                    } else {
                        removeStep(step);
                        Fragment caller = getSupportFragmentManager().findFragmentByTag(flagged.getCaller());
                        if (caller instanceof StepFragment && flagged.getRequestCode() >= 0) {
                            ((StepFragment) caller).doFragmentResult(flagged.getRequestCode(), resultCode, data);
                        }
                    }
                } else {
                    ((StepFragment) step).doJumpBackResult(resultCode, data);
                }
                return;
            }
        }
        Fragment top = getTopStep();
        if (top instanceof StepFragment && top != from && ((StepFragment) top).getRequestCode() < 0) {
            startActivity(new Intent(this, getClass()).putExtra(KEY_FRAGMENT, top.getClass().getName())
                    .putExtra(KEY_FRAGMENT_ARGUMENTS, top.getArguments()));
        }
        Intent intent = resultIntent(data);
        intent.putExtra(KEY_JUMP_BACK_FLAG, flag);
        intent.putExtra(KEY_JUMP_BACK_CLOSE, close);
        intent.putExtra(KEY_JUMP_BACK_RESULT_CODE, resultCode);
        intent.putExtra(KEY_JUMP_BACK_DATA, data);
        close(RESULT_CODE_JUMP_BACK, intent);
    }

    private Intent resultIntent(Bundle data) {
        Intent intent = new Intent();
        Bundle result = data == null ? new Bundle() : data;
        intent.putExtras(result);
        if (getIntent().hasExtra(KEY_FRAGMENT_REQUEST_CODE)) {
            intent.putExtra(KEY_FRAGMENT_RESULT, result);
        }
        return intent;
    }

    @Override
    public void close(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
    }

    protected void doNewIntent(Intent intent) {
    }

    protected void doDestroy() {
    }

    protected void doSaveInstanceState(Bundle outState) {
    }

    protected void doBackPressed() {
        Fragment top = getTopStep();
        if (top instanceof StepFragment && !needSuperOnBackPressed()) {
            ((StepFragment) top).doBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        doBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Decoratable decoratable : mDecorators) {
            decoratable.onActivityResult(requestCode, resultCode, data);
        }
        doActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doNewIntent(intent);
        Fragment top = getTopStep();
        if (top instanceof StepFragment) {
            ((StepFragment) top).doNewActivityIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Decoratable decoratable : mDecorators) {
            decoratable.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Decoratable decoratable : mDecorators) {
            decoratable.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Decoratable decoratable : mDecorators) {
            decoratable.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Decoratable decoratable : mDecorators) {
            decoratable.onStop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SESSION, mSession);
        outState.putStringArrayList(KEY_STEPS, mSteps);
        for (Decoratable decoratable : mDecorators) {
            decoratable.onSaveInstanceState(outState);
        }
        doSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Decoratable decoratable : mDecorators) {
            decoratable.onDestroy();
        }
        doDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int oldOrientation = mConfiguration.orientation;
        int oldLayout = mConfiguration.screenLayout;
        mConfiguration.setTo(newConfig);
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != oldOrientation) {
            onOrientationChanged(newConfig.orientation);
        }
        if (newConfig.screenLayout != oldLayout) {
            onScreenLayoutChanged(newConfig);
        }
    }

    protected void onOrientationChanged(int orientation) {
    }

    protected void onScreenLayoutChanged(Configuration newConfig) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        doBackPressed();
        return true;
    }

    /**
     * The text view that shows this screen's title in its toolbar (the screen's own, else the
     * action bar's), null without a toolbar. A toolbar without a title is given the screen's.
     */
    public android.widget.TextView getToolbarTitleText() {
        androidx.appcompat.widget.Toolbar bar = findToolbar(getWindow().getDecorView());
        if (bar == null) {
            return null;
        }
        if (TextUtils.isEmpty(bar.getTitle())) {
            bar.setTitle(getTitle());
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            android.view.View child = bar.getChildAt(i);
            if (child instanceof android.widget.TextView
                    && TextUtils.equals(((android.widget.TextView) child).getText(), bar.getTitle())) {
                return (android.widget.TextView) child;
            }
        }
        return null;
    }

    private static androidx.appcompat.widget.Toolbar findToolbar(android.view.View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar bar = findToolbar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
