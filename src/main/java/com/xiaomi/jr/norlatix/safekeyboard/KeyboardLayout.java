package com.xiaomi.jr.norlatix.safekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of one keyboard type ("none", "number" or "norlatixPassword"), read from its
 * res/xml description: a Keyboard element holding Row elements of Key elements. The attributes
 * are read through the app's generated styleables, whose attr ids are the built ones.
 */
public class KeyboardLayout {
    /**
     * The key code that hides the keyboard instead of typing (see SafeKeyboardView.onKey).
     */
    public static final int CODE_HIDE = -1;

    public static class Key {
        public int code;
        public String label;
        public Drawable icon;
        public ColorStateList iconTint;
        public boolean enabled = true;
    }

    private final String type;
    private final int width;
    private final List<List<Key>> rows = new ArrayList<>();
    private int keyHeight;
    private int verticalGap;
    private int horizontalGap;
    private int keyboardBarHeight;
    private String keyboardBarTitle;
    private int keyLabelColor = Color.BLACK;
    private int keyLabelSize = 60;
    private Drawable keyBackground;

    public KeyboardLayout(Context context, String type) {
        this(context, context.getResources().getDisplayMetrics().widthPixels, type);
    }

    public KeyboardLayout(Context context, int width, String type) {
        this.type = type;
        this.width = width;
        // Any other type, "none" included, keeps 0 and loads nothing, so rows stay empty and
        // getHeight is 0.
        int xmlId = 0;
        if ("number".equalsIgnoreCase(type)) {
            xmlId = R.xml.jr_norlatix_safe_keyboard_input_number;
        } else if ("norlatixPassword".equalsIgnoreCase(type)) {
            xmlId = R.xml.jr_norlatix_safe_keyboard_input_norlatix_password;
        }
        if (xmlId != 0) {
            load(context, xmlId);
        }
    }

    private void load(Context context, int xmlId) {
        // try-with-resources closes the parser even when parsing throws.
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            List<Key> row = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // End tags are not tracked, so a Key always joins the last Row opened.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    // Missing attributes fall back to 0 for the sizes and gaps, black for the
                    // label color and 60 px for the label size.
                    TypedArray a = context.obtainStyledAttributes(attrs, com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard);
                    keyHeight = a.getDimensionPixelSize(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyHeight, 0);
                    verticalGap = a.getDimensionPixelSize(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_verticalGap, 0);
                    horizontalGap = a.getDimensionPixelSize(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_horizontalGap, 0);
                    keyboardBarHeight = a.getDimensionPixelSize(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyboardBarHeight, 0);
                    keyboardBarTitle = a.getString(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyboardBarTitle);
                    keyLabelColor = a.getColor(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyLabelColor, Color.BLACK);
                    keyLabelSize = a.getDimensionPixelSize(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyLabelSize, 60);
                    keyBackground = a.getDrawable(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_keyBackground);
                    // Each TypedArray is recycled once read and must not be used afterwards.
                    a.recycle();
                } else if ("Row".equals(tag)) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("Key".equals(tag) && row != null) {
                    TypedArray a = context.obtainStyledAttributes(attrs, com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key);
                    Key key = new Key();
                    key.code = a.getInt(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key_code, 0);
                    key.label = a.getString(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyLabel);
                    key.icon = a.getDrawable(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyIcon);
                    key.iconTint = a.getColorStateList(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyIconTint);
                    key.enabled = a.getBoolean(com.xiaomi.jr.R.styleable.Jr_Norlatix_SafeKeyboard_Key_keyEnabled, true);
                    a.recycle();
                    row.add(key);
                }
            }
        } catch (Exception e) {
            // Any parse or resource failure becomes an unchecked exception, so the constructor
            // fails for a broken XML.
            throw new IllegalStateException("bad keyboard xml for " + type, e);
        }
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    /** Height of the bar and all rows, 0 for the "none" keyboard. */
    public int getHeight() {
        if (rows.isEmpty()) {
            return 0;
        }
        // Every row counts its gap. Bar 40, four rows of key 50 and gap 2: 40 + 4 * 52 = 248.
        return keyboardBarHeight + rows.size() * (keyHeight + verticalGap);
    }

    public List<List<Key>> getRows() {
        return rows;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public int getKeyboardBarHeight() {
        return keyboardBarHeight;
    }

    public String getKeyboardBarTitle() {
        return keyboardBarTitle;
    }

    public int getKeyLabelColor() {
        return keyLabelColor;
    }

    public int getKeyLabelSize() {
        return keyLabelSize;
    }

    public Drawable getKeyBackground() {
        return keyBackground;
    }
}
