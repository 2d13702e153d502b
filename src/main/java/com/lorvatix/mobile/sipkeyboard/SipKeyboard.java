package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipcryptor.SipCryptor;
import com.lorvatix.mobile.sipedit.EditUtils;
import com.lorvatix.mobile.sipedit.TopBarController;
import com.lorvatix.mobile.sipkeyboard.layout.KeyboardLayout;
import com.lorvatix.mobile.sipkeyboard.layout.KeyboardParams;
import com.lorvatix.mobile.sipkeyboard.layout.LayoutLoader;
import com.lorvatix.mobile.sipkeyboard.layout.AnimationStyle;
import com.lorvatix.mobile.sipkeyboard.layout.BaseStyle;
import com.lorvatix.mobile.sipkeyboard.layout.InputConfig;
import com.lorvatix.mobile.sipkeyboard.layout.KeyLayout;
import com.lorvatix.mobile.sipkeyboard.view.KeyBubbleView;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardListener;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardTopBarView;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The secure keyboard of one SipEditText: its pages (LayoutLoader, scaled to the screen width)
 * drawn by a KeyboardView in a pop-up window at the bottom of the activity, under a top bar.
 * Typed keys go to the SipInputController by the keyed hash of their label, never as text; the
 * field only hears of them through the SipEditor listener.
 * <p>
 * The SipEditor callbacks are used for what SipEditText does in them: setText for a typed key,
 * show after a delete, hide for the done key, deleteLast when the keyboard opens and clear when
 * it closes.
 */
public final class SipKeyboard implements KeyboardListener {

    /** Extra margin above the system gesture area, in px (BottomInsetsListener). */
    static int defaultPadding = 8;

    int bottomOffset;
    final LinearLayout container;
    SipEditor listener;
    final KeyboardConfig config = new KeyboardConfig();
    boolean shown;
    final SipCryptor keyHasher;

    private final Context context;
    private final SipInputController controller;
    private final KeyboardView keyboardView;
    private final AccessibilityManager accessibilityManager;
    private View topBarView;
    private int topBarHeight;
    private PopupWindow popup;
    private PopupWindow bubblePopup;
    private KeyBubbleView bubbleView;
    private KeyLayout[] pages = new KeyLayout[0];
    /** Index of the first page of each group (letter, symbol, digit) in pages. */
    private int[] groupStarts = new int[0];
    private boolean scrambled;
    private boolean showBubble = true;

    public SipKeyboard(Context context) {
        this.context = context;
        controller = new SipInputController();
        keyHasher = controller.cryptor;
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        keyboardView = new KeyboardView(context, config.getTheme());
        keyboardView.setListener(this);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(keyboardView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            container.setOnApplyWindowInsetsListener(new BottomInsetsListener(this, keyboardView));
        }
        loadLayouts();
    }

    public KeyboardConfig getConfig() {
        return config;
    }

    public void setListener(SipEditor listener) {
        this.listener = listener;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isAccessibilityEnabled() {
        return config.isAccessibilityOn() && EditUtils.isAccessibilityEnabled(accessibilityManager);
    }

    /** Builds the pages of the configured keyboard type and theme. */
    private void loadLayouts() {
        KeyboardType type = config.getKeyboardType() == null ? KeyboardType.QWERT_KEYBOARD : config.getKeyboardType();
        KeyboardLayout[][] groups = LayoutLoader.getInstance(context, type, config.getTheme()).buildKeyLayouts();
        List<KeyLayout> built = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        Set<String> labels = new LinkedHashSet<>();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (groups != null) {
            for (KeyboardLayout[] group : groups) {
                if (group == null) {
                    continue;
                }
                starts.add(built.size());
                for (KeyboardLayout layout : group) {
                    if (layout == null || !layout.isValid()) {
                        continue;
                    }
                    KeyboardParams params = layout.getKeyboardParams();
                    layout.scale(context, screenWidth, params.getHeight() * screenWidth / params.getWidth());
                    addLabels(labels, params.getTextLabels());
                    addLabels(labels, params.getSymbolLabels());
                    addLabels(labels, params.getNumberLabels());
                    built.add(new KeyLayout(layout, type, new SipKeyLookup(this)));
                }
            }
        }
        controller.setKeys(new ArrayList<>(labels));
        pages = built.toArray(new KeyLayout[0]);
        groupStarts = new int[starts.size()];
        for (int i = 0; i < groupStarts.length; i++) {
            groupStarts[i] = starts.get(i);
        }
        keyboardView.setPages(pages);
        applyDisorder();
    }

    private static void addLabels(Set<String> labels, String[] titles) {
        if (titles != null) {
            for (String title : titles) {
                labels.add(title);
            }
        }
    }

    /**
     * Scrambles the character keys that the disorder type names (NONE puts every key back), the
     * pages of one group (small and capital letters) keeping one order.
     */
    private void applyDisorder() {
        CharRestriction restriction = config.getDisorderType() == null ? CharRestriction.NONE : config.getDisorderType();
        for (int g = 0; g < groupStarts.length; g++) {
            int start = groupStarts[g];
            int end = g + 1 < groupStarts.length ? groupStarts[g + 1] : pages.length;
            if (start >= end) {
                continue;
            }
            KeyLayout first = pages[start];
            first.randomizeCodes(InputConfig.TEXT_PRIMARY, restriction == CharRestriction.ONLY_LETTER || restriction == CharRestriction.ALL);
            first.randomizeCodes(InputConfig.TEXT_SECONDARY, restriction == CharRestriction.ONLY_LETTER || restriction == CharRestriction.ALL);
            first.randomizeCodes(InputConfig.NUMBER, restriction == CharRestriction.ONLY_DIGITAL || restriction == CharRestriction.ALL);
            first.randomizeCodes(InputConfig.SYMBOL, restriction == CharRestriction.ALL);
            for (int i = start + 1; i < end; i++) {
                pages[i].copyCodesFrom(first);
                pages[i].resetDirty();
            }
        }
        keyboardView.requestRedraw();
    }

    public void show() {
        if (shown) {
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        if (scrambled) {
            applyDisorder();
        }
        keyboardView.selectFirstPage();
        popup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setOutsideTouchable(config.isOutsideDisappear());
        if (config.isOutsideDisappear()) {
            popup.setTouchInterceptor(new OutsideTouchDismisser(this));
        }
        config.setBottomPadded(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shown = true;
        if (listener != null) {
            listener.deleteLast();
        }
    }

    public void hide() {
        if (!shown) {
            return;
        }
        dismissPopups();
        shown = false;
        if (listener != null) {
            listener.clear();
        }
    }

    /** Takes the keyboard off the screen without telling the field (it is going away). */
    public void removeViews() {
        dismissPopups();
        shown = false;
    }

    private void dismissPopups() {
        if (bubblePopup != null) {
            bubblePopup.dismiss();
        }
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private KeyLayout currentPage() {
        return keyboardView.getCurrentPage();
    }

    @Override
    public void onKeyPressed(BaseStyle key) {
        KeyLayout page = currentPage();
        page.setKeyState(key, true);
        showBubble(page, key);
        keyboardView.requestRedraw();
    }

    @Override
    public void onKeyMoved(BaseStyle fromKey, BaseStyle toKey) {
        KeyLayout page = currentPage();
        page.setKeyState(fromKey, false);
        page.setKeyState(toKey, true);
        showBubble(page, toKey);
        keyboardView.requestRedraw();
    }

    @Override
    public void onKeyReleased(BaseStyle key) {
        hideBubble();
        currentPage().setKeyState(key, false);
        handleKey(key);
        keyboardView.requestRedraw();
    }

    @Override
    public void onKeyCancelled(BaseStyle key) {
        hideBubble();
        currentPage().setKeyState(key, false);
        keyboardView.requestRedraw();
    }

    @Override
    public void onKeyRepeat(BaseStyle key) {
        if (key != null && key.getKeyType() == InputConfig.REPEAT) {
            deleteLastKey();
        }
    }

    private void handleKey(BaseStyle key) {
        switch (key.getKeyType()) {
            case InputConfig.TEXT_PRIMARY:
            case InputConfig.TEXT_SECONDARY:
            case InputConfig.NUMBER:
            case InputConfig.SYMBOL:
                if (key instanceof AnimationStyle) {
                    typeKey((AnimationStyle) key);
                }
                break;
            case InputConfig.DELETE:
                deleteLastKey();
                break;
            case InputConfig.DONE:
                hide();
                if (listener != null) {
                    listener.hide();
                }
                break;
            case InputConfig.CAPS_LOCK:
            case InputConfig.SWITCH:
                keyboardView.selectPage(key.getSelectedIndex());
                break;
            default:
                break;
        }
    }

    private void typeKey(AnimationStyle key) {
        String label = currentPage().labelOf(key);
        if (label == null) {
            return;
        }
        int max = config.getPasswordMaxLength();
        if (max > 0 && controller.getCount() >= max) {
            return;
        }
        if (listener != null && !listener.validate(label)) {
            return;
        }
        if (!controller.commitKey(key.getLabelHash())) {
            return;
        }
        updateComplete();
        if (listener != null) {
            listener.setText(label);
        }
    }

    private void deleteLastKey() {
        if (controller.deleteLast()) {
            updateComplete();
            if (listener != null) {
                listener.show();
            }
        }
    }

    private void updateComplete() {
        int count = controller.getCount();
        config.setComplete(count > 0 && count >= config.getPasswordMinLength());
    }

    private void showBubble(KeyLayout page, BaseStyle key) {
        if (!showBubble || !page.isShowBubble() || !(key instanceof AnimationStyle) || isAccessibilityEnabled()
                || popup == null || key.getBubbleType() < 1) {
            hideBubble();
            return;
        }
        if (bubbleView == null) {
            bubbleView = new KeyBubbleView(context);
            bubblePopup = new PopupWindow(bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubblePopup.setTouchable(false);
        }
        bubbleView.bind(key, page.labelOf((AnimationStyle) key), config.getTheme());
        int[] origin = new int[2];
        keyboardView.getLocationInWindow(origin);
        int x = origin[0] + (int) (key.getLeft() + (key.getWidth() - bubbleView.getBubbleWidth()) / 2);
        int y = origin[1] + (int) (key.getTop() + key.getHeight()) - bubbleView.getBubbleHeight();
        bubblePopup.setWidth(bubbleView.getBubbleWidth());
        bubblePopup.setHeight(bubbleView.getBubbleHeight());
        if (bubblePopup.isShowing()) {
            bubblePopup.update(x, y, bubbleView.getBubbleWidth(), bubbleView.getBubbleHeight());
        } else {
            bubblePopup.showAtLocation(keyboardView, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void hideBubble() {
        if (bubblePopup != null && bubblePopup.isShowing()) {
            bubblePopup.dismiss();
        }
    }

    public void clear() {
        controller.clear();
        updateComplete();
    }

    public int getCharCount() {
        return controller.getCount();
    }

    public boolean hasSameCryptor(SipKeyboard other) throws CodeException {
        return controller.isSameCryptor(other.controller);
    }

    /** The class of each typed character (SipCryptor.getKeyPositions). */
    public int[] getCipherAttributes() {
        return controller.getKeyPositions();
    }

    public String getDigestData() throws CodeException {
        prepareCryptor();
        return controller.getCipherText();
    }

    /** The cipher text of the input (key) and its wrapped session key (value). */
    public StringPair getEncryptData(int cipherType) throws CodeException {
        prepareCryptor();
        return controller.exportEntry(cipherType);
    }

    private void prepareCryptor() {
        keyHasher.setServerRandom(config.getServerRandom());
        keyHasher.setOutputType(config.getOutputValueType());
    }

    public void setServerRandom(String serverRandom) {
        config.setServerRandom(serverRandom);
        keyHasher.setServerRandom(serverRandom);
    }

    public int getKeyAreaHeight() {
        KeyLayout page = currentPage();
        return page == null ? 0 : (int) page.getHeight();
    }

    public int getKeyboardHeight() {
        return getKeyAreaHeight() + topBarHeight + bottomOffset;
    }

    /** With scrambling on, the keys get a new order each time the keyboard opens. */
    public void setScrambled(boolean scrambled) {
        this.scrambled = scrambled;
    }

    public void setDisorderType(CharRestriction restriction) {
        config.setRestriction(restriction);
        applyDisorder();
    }

    public void setDisplayMode(KeyboardTheme theme) {
        config.setTheme(theme);
        if (topBarView instanceof KeyboardTopBarView) {
            ((KeyboardTopBarView) topBarView).setTheme(theme);
        }
        loadLayouts();
    }

    public void setLayout(KeyboardType keyboardType) {
        config.setKeyboardType(keyboardType);
        loadLayouts();
    }

    public void setErrorLanguage(int errorLanguage) {
        config.setErrorLanguage(errorLanguage);
    }

    public void setKeywords(List<String> keywords) {
        config.setKeywords(keywords);
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    /** The layouts have no space key, so there is no icon to set. */
    public void setSpaceKeyIcon(String icon) {
    }

    public void setKeyboardBackground(int backgroundRes) {
        container.setBackgroundResource(backgroundRes);
    }

    /** The done key's title and its normal and pressed text colours (colour resources). */
    public void setText(String title, Integer textColorRes, Integer functionKeyRes) {
        for (KeyLayout page : pages) {
            page.updateKeys(InputConfig.DONE, 0, title, color(textColorRes), color(functionKeyRes), 0, null);
        }
        keyboardView.requestRedraw();
    }

    /** The delete key's title, colours and font. */
    public void setTextWithFont(String title, Integer textColorRes, Integer functionKeyRes, int style, Typeface typeface) {
        Typeface face = Typeface.create(typeface, style);
        for (KeyLayout page : pages) {
            page.updateKeys(InputConfig.DELETE, 0, title, color(textColorRes), color(functionKeyRes), 0, face);
        }
        keyboardView.requestRedraw();
    }

    /** Normal and pressed background colours (colour resources) of the operation keys. */
    public void onOperation(SipOperationKey key, int normalRes, int pressedRes) {
        Integer normal = color(normalRes);
        Integer pressed = color(pressedRes);
        for (KeyLayout page : pages) {
            switch (key) {
                case SIP_OPERATION_KEY_DONE:
                    page.updateKeyValues(InputConfig.DONE, normal, pressed, 0);
                    break;
                case SIP_OPERATION_KEY_DELETE:
                    page.updateKeyValues(InputConfig.DELETE, normal, pressed, 0);
                    break;
                case SIP_OPERATION_KEY_SWITCH_SYMBOL:
                    page.updateKeyValues(InputConfig.SWITCH, normal, pressed, SYMBOL_PAGE_ID);
                    break;
                case SIP_OPERATION_KEY_SWITCH_LETTER:
                    page.updateKeyValues(InputConfig.SWITCH, normal, pressed, LETTER_PAGE_ID);
                    break;
                case SIP_OPERATION_KEY_SWITCH_UPPER:
                    page.updateKeyValues(InputConfig.CAPS_LOCK, normal, pressed, 0);
                    break;
                default:
                    page.updateKeyValues(InputConfig.DONE, normal, pressed, 0);
                    page.updateKeyValues(InputConfig.DELETE, normal, pressed, 0);
                    page.updateKeyValues(InputConfig.CAPS_LOCK, normal, pressed, 0);
                    page.updateKeyValues(InputConfig.SWITCH, normal, pressed, SYMBOL_PAGE_ID);
                    page.updateKeyValues(InputConfig.SWITCH, normal, pressed, LETTER_PAGE_ID);
                    page.updateKeyValues(InputConfig.SWITCH, normal, pressed, DIGIT_PAGE_ID);
                    break;
            }
        }
        keyboardView.requestRedraw();
    }

    /** Page ids of the layouts (LayoutLoader) that switch keys target. */
    private static final int SYMBOL_PAGE_ID = 2;
    private static final int LETTER_PAGE_ID = 11;
    private static final int DIGIT_PAGE_ID = 14;

    private Integer color(Integer res) {
        return res == null ? null : ContextCompat.getColor(context, res);
    }

    /** The field's default bar (logo and done button). */
    public void setTopBarController(TopBarController controller) {
        setTopBarView(controller.getView(), controller.getHeight());
    }

    /** A bar of the app's own in place of the default one. */
    public void setTopBar(KeyboardTopBarView topBar) {
        if (topBar == null) {
            return;
        }
        topBar.setTheme(config.getTheme());
        setTopBarView(topBar, topBar.getDesignatedHeight());
    }

    private void setTopBarView(View view, int height) {
        if (topBarView != null) {
            container.removeView(topBarView);
        }
        topBarView = view;
        topBarHeight = height;
        container.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
