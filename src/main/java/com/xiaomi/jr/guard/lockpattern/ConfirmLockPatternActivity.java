package com.xiaomi.jr.guard.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Asks for the saved gesture pattern; RESULT_OK (with "result" 1) once it is drawn right. Wrong
 * attempts are counted; at MAX_WRONG_ATTEMPTS the page gives up (RESULT_CANCELED).
 */
public class ConfirmLockPatternActivity extends FragmentActivity {
    /**
     * Whatever the caller sends here is returned unchanged in the result; it defaults to 0.
     */
    public static final String EXTRA_PATTERN_TYPE = "pattern_type";

    TextView hintView;
    LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("Draw your gesture pattern");
        patternView = new LockPatternView(this);
        // In stealth mode the path stays hidden while the user draws. showError still shows it.
        patternView.setInStealthMode(LockPatternUtils.isStealthyModeEnabled(this));
        int size = getResources().getDisplayMetrics().widthPixels;
        root.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(patternView, new LinearLayout.LayoutParams(size, size));
        setContentView(root);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Clears a previous error hint as soon as a new drawing starts.
                hintView.setText("");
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

    void onPattern(List<LockPatternView.Cell> pattern) {
        // A pattern that is too short is never checked against the saved one and counts as a wrong
        // attempt.
        if (pattern.size() >= LockPatternUtils.PATTERN_MIN_SIZE && LockPatternUtils.verifyPattern(this, pattern)) {
            // A correct pattern resets the wrong-attempt count.
            LockPatternUtils.setWrongAttemptCount(this, 0);
            setResult(RESULT_OK, new Intent().putExtra("result", 1).putExtra(EXTRA_PATTERN_TYPE,
                    getIntent().getIntExtra(EXTRA_PATTERN_TYPE, 0)));
            finish();
            return;
        }
        // The count is kept through LockPatternUtils rather than in this page.
        int attempts = LockPatternUtils.getWrongAttemptCount(this) + 1;
        LockPatternUtils.setWrongAttemptCount(this, attempts);
        patternView.showError();
        // When the limit is reached, the lock time is recorded and the page closes with
        // RESULT_CANCELED. Before that, the hint shows how many tries are left.
        if (attempts >= LockPatternUtils.MAX_WRONG_ATTEMPTS) {
            LockPatternUtils.setLockTime(this, System.currentTimeMillis());
            setResult(RESULT_CANCELED);
            finish();
        } else {
            hintView.setText("Wrong pattern, " + (LockPatternUtils.MAX_WRONG_ATTEMPTS - attempts) + " tries left");
        }
    }
}
