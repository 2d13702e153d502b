/* Stand-in for the securities framework's gesture-lock library (com.android.thinkive.gesturelock, not
 * served by Maven Central): the pattern screen as a 3x3 grid of dot buttons, tapped in order, then OK. */
package com.android.thinkive.gesturelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GestureLockActivity extends Activity {
    private final StringBuilder dots = new StringBuilder();
    private final Button[] dotButtons = new Button[9];
    private GestureLockManager manager;
    private TextView prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = GestureLockManager.getInstance(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        prompt = new TextView(this);
        root.addView(prompt);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            final String dot = String.valueOf(i + 1);
            Button button = new Button(this);
            button.setText(dot);
            button.setOnClickListener(v -> {
                dots.append(dot);
                v.setEnabled(false);
            });
            dotButtons[i] = button;
            grid.addView(button);
        }
        root.addView(grid);
        root.addView(button("OK", v -> submit()));
        if (manager.mode != GestureLockManager.MODE_SET) {
            root.addView(button("Forgot pattern", v -> {
                manager.listener().onClickForgetPassword();
                finish();
            }));
            root.addView(button("Other account", v -> {
                manager.listener().onClickUseOtherAccount();
                finish();
            }));
        }
        setContentView(root);
        showPrompt();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void submit() {
        boolean done = manager.onPattern(dots.toString());
        dots.setLength(0);
        for (Button b : dotButtons) {
            b.setEnabled(true);
        }
        if (done) {
            finish();
        } else {
            showPrompt();
        }
    }

    private void showPrompt() {
        boolean drawNew = manager.mode == GestureLockManager.MODE_SET || manager.mode == GestureLockManager.MODE_RESET;
        prompt.setText(drawNew ? "Draw a new pattern (4 dots or more)" : "Draw your pattern");
    }

    @Override
    public void onBackPressed() {
        if (manager.canBack) {
            manager.onLeave();
            super.onBackPressed();
        }
    }
}
