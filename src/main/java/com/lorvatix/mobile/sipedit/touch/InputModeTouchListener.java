/*
 * Touch listener for a SipEditText. When a finger lifts, it calls the editor's openKeyboard and
 * passes the event to the editor with its input type set to none, then restores plain text input.
 * It reports every event as consumed.
 */
package com.lorvatix.mobile.sipedit.touch;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
final class InputModeTouchListener implements View.OnTouchListener {
    private SipEditText editor;

    /**
     * The editor is fixed at construction, and every event is applied to it whichever view reports
     * the touch.
     */
    private InputModeTouchListener(SipEditText editor) {
        this.editor = editor;
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    InputModeTouchListener(SipEditText editor, byte unused) {
        this(editor);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Suppress the system keyboard while the touch is handled
                editor.setInputType(InputType.TYPE_NULL);
                editor.openKeyboard();
                // The editor handles the touch while the input type is still TYPE_NULL, so its own
                // processing runs under that type until the next line restores it.
                editor.onTouchEvent(event);
                editor.setInputType(InputType.TYPE_CLASS_TEXT);

            // ACTION_UP falls through here, so every action returns true. That keeps the touched
            // view's own onTouchEvent from running, and the editor sees only the ACTION_UP
            // forwarded above.
            default:
                return true;
        }
    }
}
