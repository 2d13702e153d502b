package com.lorvatix.mobile.sipkeyboard.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import org.robolectric.RuntimeEnvironment;

import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutLoaderTest {

    @Test
    public void numberPadHasDigitKeysAndRepeatingDelete() {
        KeyboardLayout[][] layouts = LayoutLoader.getInstance(RuntimeEnvironment.getApplication(),
                KeyboardType.NUMBER_KEYBOARD, KeyboardTheme.LIGHT).buildKeyLayouts();
        assertNotNull(layouts);
        KeyboardLayout pad = layouts[0][0];
        assertEquals(LayoutTypes.NUMBER, pad.getKeyboardType());

        KeyParams digit = pad.getKeyParams(0, 0);
        assertTrue(digit.isKeyType());
        assertEquals(InputConfig.NUMBER, InputConfig.fromKeyType(digit.getType()));

        KeyParams delete = pad.getKeyParams(3, 1);
        assertFalse(delete.isKeyType());
        assertEquals(InputConfig.REPEAT, InputConfig.fromKeyType(delete.getType()));
    }

    @Test
    public void qwertyPagesFollowLetterSymbolDigitOrder() {
        KeyboardLayout[][] layouts = LayoutLoader.getInstance(RuntimeEnvironment.getApplication(),
                KeyboardType.QWERT_KEYBOARD, KeyboardTheme.LIGHT).buildKeyLayouts();
        assertEquals(LayoutTypes.LETTER, layouts[0][0].getKeyboardType());
        assertEquals(LayoutTypes.SYMBOL, layouts[1][0].getKeyboardType());
        assertEquals(LayoutTypes.NUMBER, layouts[2][0].getKeyboardType());
        assertEquals(KeyType.TEXT_PRIMARY, layouts[0][0].getKeyParams(1, 0).getType());
        assertEquals(KeyType.TEXT_SECONDARY, layouts[0][2].getKeyParams(1, 0).getType());
    }

    @Test
    public void labelFontNameSetsTheLabelTypeface() {
        KeyButtonStyle style = new KeyButtonStyle();
        style.applyLabelFontName("serif");
        assertEquals(Typeface.create("serif", Typeface.NORMAL), style.getLabelTypeface());
    }
}
