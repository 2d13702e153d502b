/*
 * Static helpers that place an in-app keyboard view into an activity and drive when it shows and
 * hides. getOrCreateKeyboardView reuses a view that has the keyboard id. Otherwise it moves the
 * activity's content into a RelativeLayout container with the keyboard pinned to the bottom.
 * bindKeyboard hooks an input view's focus and touch. Gaining focus stores the window's soft input
 * mode in the keyboard view's tag, forces the system keyboard hidden and shows this one, and
 * losing focus restores the mode and hides. setupKeyboard validates the type, builds a
 * KeyboardLayout and installs slide transitions sized to its height on the keyboard's parent,
 * which must already exist.
 */
package com.xiaomi.jr.norlatix.safekeyboard;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.xiaomi.jr.norlatix.safekeyboard.inputmethod.InputMethodUtils;

import java.util.ArrayList;

public class SafeKeyboardManager {
    public static final int UNSET_VALUE = -1;

    /**
     * Holds the window's soft input mode from before the keyboard first took focus. It lives in
     * the keyboard view's tag, so that tag must hold only this type or null.
     */
    private static class SoftInputState {
        private int softInputMode;
    }

    /**
     * Returns 0 when no layout is set, which makes createLayoutTransition skip the slide
     * animators.
     */
    private static int getKeyboardHeight(SafeKeyboardView keyboardView) {
        KeyboardLayout keyboardLayout = keyboardView.getKeyboard();
        return keyboardLayout == null ? 0 : keyboardLayout.getHeight();
    }

    public static void hideKeyboard(final SafeKeyboardView keyboardView) {
        keyboardView.hide();
    }

    private static void setAdjustPanMode(SafeKeyboardView keyboardView) {
        // The keyboard view's context must be an Activity, or this cast throws. The whole mode is
        // replaced by SOFT_INPUT_STATE_ALWAYS_HIDDEN, whose adjust bits are zero.
        Activity activity = (Activity) keyboardView.getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static void restoreSoftInputMode(SafeKeyboardView keyboardView) {
        SoftInputState state = (SoftInputState) keyboardView.getTag();
        if (state == null) {
            return;
        }
        Activity activity = (Activity) keyboardView.getContext();
        activity.getWindow().setSoftInputMode(state.softInputMode);
        // Clearing the tag lets the next focus gain capture the window's mode afresh.
        keyboardView.setTag(null);
    }

    private static SoftInputState saveSoftInputMode(SafeKeyboardView keyboardView) {
        SoftInputState state = (SoftInputState) keyboardView.getTag();
        // The mode is saved only when no state is stored yet. Repeated focus gains without a loss
        // in between keep the first mode, not the always-hidden one set after it.
        if (state == null) {
            state = new SoftInputState();
            Activity activity = (Activity) keyboardView.getContext();
            state.softInputMode = activity.getWindow().getAttributes().softInputMode;
            keyboardView.setTag(state);
        }
        return state;
    }

    public static void showKeyboardIfNeeded(SafeKeyboardView keyboardView) {
        KeyboardLayout keyboardLayout = keyboardView.getKeyboard();
        // The comparison is case-sensitive, and the keyboard is shown with no target view.
        if (keyboardLayout != null && !TextUtils.equals(keyboardLayout.getType(), "none")) {
            keyboardView.show(null);
        }
    }

    private static LayoutTransition createLayoutTransition(Context context, int keyboardHeight) {
        LayoutTransition transition = new LayoutTransition();
        // With no change animators, the siblings that resize when the keyboard comes or goes jump
        // at once instead of animating.
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        if (keyboardHeight > 0){
            // The target is null here because LayoutTransition sets it to each appearing view.
            // With a height of 600 px, the keyboard starts 600 px below its place and eases up to
            // 0, and the disappear animator runs the same path in reverse.
            ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(null, "translationY", keyboardHeight, 0);
            appearAnimator.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            appearAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
            transition.setAnimator(LayoutTransition.APPEARING, appearAnimator);
            transition.setStartDelay(LayoutTransition.APPEARING, 0);
            ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(null, "translationY", new float[] {0, keyboardHeight});
            disappearAnimator.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            disappearAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
            transition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);
            transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        }
        return transition;
    }

    public static void showKeyboardFor(SafeKeyboardView keyboardView, View focusedView, String keyboardType) {
        setupKeyboard(keyboardView, focusedView, keyboardType);
        showKeyboardIfNeeded(keyboardView);
    }

    public static SafeKeyboardView getOrCreateKeyboardView(Activity activity, String keyboardType) {
        // A keyboard already added for this activity is returned as is, and keyboardType is then
        // not applied to it.
        SafeKeyboardView keyboardView = activity.findViewById(R.id.jr_norlatix_safe_keyboard);
        if (keyboardView == null) {
            int softInputMode = getSoftInputMode(activity);
            keyboardView = new KeyboardContainer(activity, softInputMode).addKeyboardTo(activity, keyboardType);
        }
        return keyboardView;
    }

    private static int getSoftInputMode(Activity activity) {
        return activity.getWindow().getAttributes().softInputMode;
    }

    public static void bindKeyboard(final View view, final SafeKeyboardView keyboardView) {
        if (view instanceof EditText) {
            // Stops the system keyboard from opening when the EditText gains focus, so only this
            // keyboard appears.
            InputMethodUtils.setSoftInputShownOnFocus((EditText) view, false);
        }
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    saveSoftInputMode(keyboardView);
                    setAdjustPanMode(keyboardView);
                    keyboardView.show(view);
                } else {
                    restoreSoftInputMode(keyboardView);
                    hideKeyboard(keyboardView);
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN, read on the following ACTION_UP.
            private long downTime;

            private boolean isLongPress() {
                return System.currentTimeMillis() - downTime >= ViewConfiguration.getLongPressTimeout();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap shorter than the long-press timeout shows the keyboard again, for
                    // example when the view already has focus and no focus change fires. With a
                    // 500 ms timeout, a 120 ms tap shows it, and a 700 ms hold leaves it to the
                    // view's long-press handling.
                    if (!isLongPress()) {
                        keyboardView.show(view);
                    }
                }
                // Returning false lets the view still handle the touch itself, such as taking
                // focus and moving the cursor.
                return false;
            }
        });
    }

    public static void unbindKeyboard(View view) {
        if (view instanceof EditText) {
            // Lets the system keyboard open on focus again, then removes the listeners that
            // bindKeyboard installed.
            InputMethodUtils.setSoftInputShownOnFocus((EditText) view, true);
        }
        view.setOnFocusChangeListener(null);
        view.setOnKeyListener(null);
        view.setOnTouchListener(null);
    }

    public static void setupKeyboard(SafeKeyboardView keyboardView, View focusedView, String keyboardType) {
        // Throws TypeNotPresentException for any type other than none, number or norlatixPassword,
        // ignoring case, even when keyboardView is null.
        validateKeyboardType(keyboardType);
        // A null view passes validation and then does nothing.
        if (keyboardView != null) {
            createKeyboard(keyboardView, focusedView, keyboardType);
        }
    }

    public static void refreshKeyboard(SafeKeyboardView keyboardView, View focusedView) {
        KeyboardLayout keyboardLayout = keyboardView.getKeyboard();
        if (keyboardLayout != null) {
            // Rebuilds with the current type, so a new focused view width can apply, and shows the
            // result unless the type is none.
            createKeyboard(keyboardView, focusedView, keyboardLayout.getType());
            showKeyboardIfNeeded(keyboardView);
        }
    }

    private static void createKeyboard(SafeKeyboardView keyboardView, View focusedView, String keyboardType) {
        // The layout is built from the application context, not the activity.
        Context context = keyboardView.getContext().getApplicationContext();
        KeyboardLayout keyboardLayout;
        if (focusedView == null){
            keyboardLayout = new KeyboardLayout(context, keyboardType);
        } else {
            // Passes the focused view's current width to the layout; with no focused view, the
            // layout is built from the type alone.
            keyboardLayout = new KeyboardLayout(context, focusedView.getWidth(), keyboardType);
        }
        keyboardView.setKeyboard(keyboardLayout);

        int keyboardHeight = keyboardLayout.getHeight();
        // The keyboard view must already be attached to a ViewGroup, or this throws. That is why
        // createKeyboardView adds the view to the container before calling setupKeyboard.
        ViewGroup grandParent = (ViewGroup) keyboardView.getParent();
        grandParent.setLayoutTransition(createLayoutTransition(context, keyboardHeight));
    }

    private static void validateKeyboardType(String keyboardType) {
        // A null type matches none of these and is rejected as well.
        if (!"none".equalsIgnoreCase(keyboardType)
                && !"number".equalsIgnoreCase(keyboardType)
                && !"norlatixPassword".equalsIgnoreCase(keyboardType)) {
            throw new TypeNotPresentException("(Safekeyobard type :" + keyboardType + ")", null);
        }
    }

    private static class KeyboardContainer {
        /**
         * Consumes a BACK press while the keyboard is visible and only hides the keyboard, so the
         * activity does not handle that press. In every other case the event is dispatched as
         * usual.
         */
        private class ContainerLayout extends RelativeLayout {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SafeKeyboardView keyboardView = this.findViewById(R.id.jr_norlatix_safe_keyboard);
                    if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
                        hideKeyboard(keyboardView);
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }

            private ContainerLayout(Context context) {
                super(context);
            }
        }

        private ContainerLayout container;
        private RelativeLayout.LayoutParams keyboardParams;
        private RelativeLayout.LayoutParams contentParams;

        KeyboardContainer(Context context, int softInputMode) {
            container = new ContainerLayout(context);
            keyboardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The adjust bits are masked out first. For example SOFT_INPUT_ADJUST_RESIZE gives
            // 0x10, which is not ADJUST_NOTHING (0x30), so the content is laid out above the
            // keyboard and shrinks. With ADJUST_NOTHING the content fills the container and the
            // keyboard overlays it.
            if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentParams.addRule(RelativeLayout.ABOVE, R.id.jr_norlatix_safe_keyboard);
            }
        }

        private SafeKeyboardView createKeyboardView(Activity activity, String keyboardType) {
            SafeKeyboardView keyboardView = new SafeKeyboardView(activity);
            // The id must be set before layout, so the content's ABOVE rule and later findViewById
            // calls can resolve it.
            keyboardView.setId(R.id.jr_norlatix_safe_keyboard);
            container.addView(keyboardView, keyboardParams);
            setupKeyboard(keyboardView, null, keyboardType);
            return keyboardView;
        }

        SafeKeyboardView addKeyboardTo(Activity activity, String keyboardType) {
            // The content is added to the container before the keyboard, so the keyboard is drawn
            // on top of it.
            wrapContent(activity);
            SafeKeyboardView keyboardView = createKeyboardView(activity, keyboardType);
            int keyboardHeight = getKeyboardHeight(keyboardView);
            // The container gets a transition sized to the layout height that was just built, and
            // it animates the keyboard when its visibility changes.
            container.setLayoutTransition(createLayoutTransition(activity, keyboardHeight));
            return keyboardView;
        }

        /**
         * Moves the children of the activity's content view into a new FrameLayout that takes over
         * the content id, margins, padding and background, and places it inside the container
         * that also holds the keyboard.
         */
        private void wrapContent(Activity activity) {
            ViewGroup decorView = activity.findViewById(android.R.id.content);


            // Children are copied out first because removeAllViews empties the list being read.
            final ArrayList<View> children = new ArrayList<>();
            for (int i = 0; i < decorView.getChildCount(); ++i) {
                children.add(decorView.getChildAt(i));
            }
            decorView.removeAllViews();
            // Gives up the content id so the new FrameLayout can take it, and lookups by
            // android.R.id.content then find the wrapper that holds the original children.
            decorView.setId(View.NO_ID);
            // This cast assumes the content view's layout params carry margins.
            ViewGroup.MarginLayoutParams parentLayoutParams = (ViewGroup.MarginLayoutParams) decorView.getLayoutParams();
            int leftMargin = parentLayoutParams.leftMargin;
            int rightMargin = parentLayoutParams.rightMargin;
            int topMargin = parentLayoutParams.topMargin;
            int bottomMargin = parentLayoutParams.bottomMargin;
            parentLayoutParams.setMargins(0, 0, 0, 0);
            // The margins move to the wrapper, so the keyboard spans the full width while the
            // content keeps its original insets.
            contentParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

            decorView.addView(container);
            int paddingLeft = decorView.getPaddingLeft();
            int paddingRight = decorView.getPaddingRight();
            int paddingTop = decorView.getPaddingTop();
            int paddingBottom = decorView.getPaddingBottom();
            // Padding and background are moved to the wrapper below, so the keyboard area is
            // neither padded nor painted with the old background.
            decorView.setPadding(0, 0, 0, 0);
            Drawable decorBackground = decorView.getBackground();
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));

            FrameLayout content = new FrameLayout(activity);
            for (View view : children) {
                content.addView(view);
            }
            content.setId(android.R.id.content);
            content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            content.setBackground(decorBackground);

            // contentParams carries either the ABOVE-keyboard rule or full size, as chosen in the
            // constructor.
            container.addView(content, contentParams);
        }
    }

}
