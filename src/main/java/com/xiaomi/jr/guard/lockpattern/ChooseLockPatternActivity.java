package com.xiaomi.jr.guard.lockpattern;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new gesture pattern: drawn once, then again to confirm; both must match and have at
 * least PATTERN_MIN_SIZE cells. Then the pattern is saved and the gesture lock turned on.
 */
public class ChooseLockPatternActivity extends FragmentActivity {
    TextView hintView;
    LockPatternView patternView;
    /**
     * Null until a valid first pattern is drawn; it holds that pattern during the confirm step.
     */
    List<LockPatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("Draw a pattern of at least " + LockPatternUtils.PATTERN_MIN_SIZE + " dots");
        patternView = new LockPatternView(this);
        int size = getResources().getDisplayMetrics().widthPixels;
        root.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(patternView, new LinearLayout.LayoutParams(size, size));
        setContentView(root);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    /**
     * A pattern that is too short is refused and does not reset firstPattern. On the confirm step,
     * the first pattern is kept.
     */
    void onPattern(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < LockPatternUtils.PATTERN_MIN_SIZE) {
            patternView.showError();
            hintView.setText("Connect at least " + LockPatternUtils.PATTERN_MIN_SIZE + " dots");
            return;
        }
        if (firstPattern == null) {
            // Stored as its own copy, so later drawing on the view can't change it.
            firstPattern = new ArrayList<>(pattern);
            // Clears the first pattern from the grid so the second drawing starts on an empty one.
            patternView.clearPattern();
            hintView.setText("Draw the pattern again to confirm");
            return;
        }
        // This match works because Cell.of always returns the same instance for each position, so
        // list equality compares the same cells in the same order.
        if (!firstPattern.equals(pattern)) {
            // A mismatch drops the first pattern, so the user starts again from the first step.
            firstPattern = null;
            patternView.showError();
            hintView.setText("The patterns differ, draw a new one");
            return;
        }
        // A new pattern starts with no wrong attempts counted before the gesture lock is turned
        // on.
        LockPatternUtils.savePattern(this, pattern);
        LockPatternUtils.setWrongAttemptCount(this, 0);
        LockPatternUtils.setPatternPasswordEnabled(this, true);
        setResult(RESULT_OK);
        finish();
    }
}
