package com.norlatix.wallet.component.keyboard;

import android.graphics.Rect;
import android.os.Bundle;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/**
 * Lets accessibility services read and press the keys that SafeKeyboardView draws itself: each
 * key is a virtual view with its label and bounds.
 */
public class SafeKeyAccessibilityDelegate extends ExploreByTouchHelper {
    private final SafeKeyboardView keyboardView;

    public SafeKeyAccessibilityDelegate(SafeKeyboardView keyboardView) {
        super(keyboardView);
        this.keyboardView = keyboardView;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int index = keyboardView.getKeyIndexAt(x, y);
        // A negative index means no key there.
        return index >= 0 ? index : INVALID_ID;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Virtual ids are key indices 0 to count - 1, so an id is always the index the keyboard
        // expects.
        for (int i = 0; i < keyboardView.getButtonCount(); i++) {
            virtualViewIds.add(i);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        String label = keyboardView.getKeyLabel(virtualViewId);
        // ExploreByTouchHelper requires a description and parent bounds on every node, so null
        // label and rect get fallbacks.
        node.setContentDescription(label == null ? "" : label);
        Rect rect = keyboardView.getKeyRect(virtualViewId);
        node.setBoundsInParent(rect != null ? rect : new Rect());
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        node.setClickable(true);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            keyboardView.pressKey(virtualViewId);
            // Refreshes the node and announces the click as a real view would.
            invalidateVirtualView(virtualViewId);
            sendEventForVirtualView(virtualViewId, android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        }
        return false;
    }
}
