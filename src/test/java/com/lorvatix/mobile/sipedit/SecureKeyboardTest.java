package com.lorvatix.mobile.sipedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipkeyboard.CharRestriction;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;
import com.lorvatix.mobile.sipkeyboard.StringPair;
import com.lorvatix.mobile.sipkeyboard.layout.AnimationStyle;
import com.lorvatix.mobile.sipkeyboard.layout.BaseStyle;
import com.lorvatix.mobile.sipkeyboard.layout.InputConfig;
import com.lorvatix.mobile.sipkeyboard.layout.KeyLayout;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The secure keyboard as the pay password screen uses it: a grid field over a number keyboard. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    private Activity activity;
    private GridSipEditText field;
    private KeyboardView keys;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        field = new GridSipEditText(activity);
        field.setSipKeyboardType(KeyboardType.NUMBER_KEYBOARD);
        field.setOutputValueType(2);
        field.setCipherType(0);
        field.setEncryptState(true);
        root.addView(field, new FrameLayout.LayoutParams(600, 100));
    }

    private void open() {
        field.showKeyboard();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ViewGroup container = (ViewGroup) popup.getContentView();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof KeyboardView) {
                keys = (KeyboardView) container.getChildAt(i);
            }
        }
        assertNotNull(keys);
    }

    /** Centre of the key labelled text (or of the first key of that kind when text is null). */
    private float[] find(String text, int kind) {
        KeyLayout page = keys.getCurrentPage();
        for (int y = 1; y < page.getHeight(); y += 4) {
            for (int x = 1; x < page.getWidth(); x += 4) {
                BaseStyle key = page.findKeyAt(x, y);
                if (key == null) {
                    continue;
                }
                boolean match = text != null ? key instanceof AnimationStyle && text.equals(page.labelOf((AnimationStyle) key))
                        : key.getKeyType() == kind;
                if (match) {
                    return new float[]{(float) (key.getLeft() + key.getWidth() / 2),
                            (float) (key.getTop() + key.getHeight() / 2)};
                }
            }
        }
        throw new AssertionError("no key " + text + "/" + kind);
    }

    private void tap(float[] at) {
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            tap(find(String.valueOf(c), 0));
        }
    }

    @Test
    public void typedPasswordLeavesOnlyEncryptedAndServerCanOpenIt() throws Exception {
        field.setServerRandom("server-random-1");
        open();
        type("135790");

        assertEquals("••••••", field.getText().toString());
        assertTrue(field.isComplete());
        StringPair data = field.getEncryptData();
        byte[] kek = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("server-random-1".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher unwrap = Cipher.getInstance("AES/ECB/NoPadding");
        unwrap.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kek, "AES"));
        byte[] sessionKey = unwrap.doFinal(Base64.decode(data.getValue(), Base64.NO_WRAP));
        byte[] body = Base64.decode(data.getKey(), Base64.NO_WRAP);
        Cipher open = Cipher.getInstance("AES/CBC/PKCS5Padding");
        open.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(body, 0, 16));
        assertEquals("135790", new String(open.doFinal(body, 16, body.length - 16), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteKeyDropsTheLastCharacterAndShortInputIsRefused() {
        field.setServerRandom("r");
        field.setPasswordMinLength(4);
        open();
        type("12");
        tap(find(null, InputConfig.DELETE));
        assertEquals("•", field.getText().toString());
        assertFalse(field.isComplete());
        try {
            field.getEncryptData();
            throw new AssertionError("short input was encrypted");
        } catch (CodeException e) {
            assertEquals(537071617, e.getCode());
        }
    }

    @Test
    public void scrambledDigitsKeepEveryDigitAndStillType() {
        field.setDisorderType(CharRestriction.ONLY_DIGITAL);
        open();
        KeyLayout page = keys.getCurrentPage();
        Set<String> labels = new HashSet<>();
        for (int y = 1; y < page.getHeight(); y += 4) {
            for (int x = 1; x < page.getWidth(); x += 4) {
                BaseStyle key = page.findKeyAt(x, y);
                if (key instanceof AnimationStyle) {
                    labels.add(page.labelOf((AnimationStyle) key));
                }
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")), labels);

        type("2468");
        assertEquals(4, field.getText().length());
        assertArrayEquals(new int[]{1, 1, 1, 1}, field.getCipherAttributes());
    }

    @Test
    public void plainAmountFieldKeepsOnePointAndTwoDecimals() {
        AmountSipEditText amount = new AmountSipEditText(activity);
        ((FrameLayout) field.getParent()).addView(amount, new FrameLayout.LayoutParams(600, 100));
        field = null;
        amount.showKeyboard();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup container = (ViewGroup) popup.getContentView();
        keys = (KeyboardView) container.getChildAt(container.getChildCount() - 1);
        type("0.505.");
        assertEquals("0.50", amount.getText().toString());
    }
}
