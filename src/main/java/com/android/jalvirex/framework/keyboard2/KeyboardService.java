/*
 * Builds one shared on-screen keyboard view tree and fills it with key views parsed from XML
 * layout resources. The tree is a root RelativeLayout holding a LinearLayout, which holds a header
 * frame followed by a KeyContentView. The constructor reads the screen size, builds the views and
 * loads a map of keyboard configs keyed by type. initLoadKeboard swaps in a header, then
 * switchKeyboard parses a key XML into positioned Key views and hands them to the content view.
 * Parsing sets contentHeight, keyboardBgColor and isRandomKeyboard as side effects, so these are
 * only valid after a parse, and the black-skin flag must be set before parsing for its colors to
 * apply.
 */
package com.android.jalvirex.framework.keyboard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.jalvirex.framework.R;
import com.android.thinkive.framework.config.KeyboardConfigBean;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyboardService {

    public static boolean hasShowUserKeyBoard;
    /**
     * volatile so that the double-checked locking in getKeyboardService never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile KeyboardService mKeyboardService;
    /**
     * Kept for the singleton's whole life: only the context passed on the first getKeyboardService
     * call is stored, and later callers' contexts are ignored.
     */
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Keys from the most recent switchKeyboard; null until the first switch, which makes
     * switchKeyDxXie return without doing anything.
     */
    private List<Key> currentKeyList;
    private int contentHeight;//键盘内容高度，不包含头部高度
    /**
     * Written by parserKeyXml when it meets the Keyboard tag and applied to the parent in
     * switchKeyboard.
     */
    private int keyboardBgColor;
    private KeyContentView keyContentView;
    private RelativeLayout keyboardRoot;
    private LinearLayout keyboardParent;
    private ViewGroup keyBoardHeaderView;
    private EditText currentEditText;
    /**
     * May be null, in which case getKeyboardHeight adds no header height.
     */
    private BaseKeyHeader curkeyHeader;
    private boolean isBlackSkin;//是否启用黑色皮肤
    private KeyboardBlackSkin keyboardBlackSkin;
    /**
     * Stays null until the config XML yields a Keyboard tag, so getKeyboardConfig can return null.
     */
    private ConcurrentHashMap<String, KeyboardConfigBean> mKeyboardConfig;
    /**
     * Overwritten only when a parsed XML has a Keyboard tag; otherwise the previous keyboard's
     * value carries over into addKeys.
     */
    private boolean isRandomKeyboard = false;

    /**
     * The screen size is read once here and is the base for every percentage width and height in
     * later parses.
     */
    private KeyboardService(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        creatKeyboard();
        parserKeyboardConfigXml();
    }

    /**
     * Lazily created and then reused, so every parse feeds keys into the same content view.
     */
    private View creatContentView() {
        if (keyContentView == null) {
            keyContentView = new KeyContentView(context);
        }
        return keyContentView;
    }

    /**
     * 创建整个键盘
     */
    private void creatKeyboard() {
        // The null check makes this build the view tree at most once per instance.
        if (keyboardRoot == null) {
            keyboardRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_parent, null);
            keyboardParent = (LinearLayout) keyboardRoot.findViewById(R.id.ll_keyboard_root);
            // Returning true consumes every touch on the keyboard area so it does not reach views
            // behind it.
            keyboardParent.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The header frame is added before the content view so it comes first in the parent's
            // child order; initLoadKeboard later swaps its single child.
            keyBoardHeaderView = new FrameLayout(context);
            keyBoardHeaderView.setId(R.id.id_keyboard_header);
            ViewGroup.LayoutParams headerLays = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyBoardHeaderView.setLayoutParams(headerLays);
            keyboardParent.addView(keyBoardHeaderView);
            View contentView = creatContentView();
            if (contentView != null) {
                keyboardParent.addView(contentView);
            }
        }
    }

    /**
     * Reads an attribute that may be either a dimension or a fraction. A dimension becomes a pixel
     * offset. A fraction is scaled by base, for both plain and parent-relative percentages, and
     * then rounded; for example 25% with base 2000 gives 500. A missing attribute or any other
     * value type yields defValue.
     */
    private static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) return defValue;
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }


    /**
     * 获取键盘单例，无论是显示，隐藏等操作前，都需要获取单例操作
     *
     * @param context
     * @return
     */
    public static KeyboardService getKeyboardService(Context context) {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads from both constructing an instance.
        if (mKeyboardService == null) {
            synchronized (KeyboardService.class) {
                if (mKeyboardService == null) {
                    mKeyboardService = new KeyboardService(context);
                }
            }
        }
        return mKeyboardService;
    }

    //字母集合
    private final boolean isword(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts as lower case and is reset to true on every switchKeyboard, because freshly parsed
     * keys carry their codes exactly as written in the XML.
     */
    private boolean isLowerCaseState = true;

    /**
     * 大小写转换（包括其他字符,没被回收的界面)
     */
    public void switchKeyDxXie() {
        if (currentKeyList == null) {
            return;
        }
        // The state is flipped first, and each key is then brought into line with the new state.
        isLowerCaseState = !isLowerCaseState;
        Iterator<Key> iterator = currentKeyList.iterator();
        while (iterator.hasNext()) {
            Key key = iterator.next();
            // The key with code -6 only has its icon swapped to match the new state; its code is
            // left alone.
            if (key.codes == -6) {//26键盘大小写转换
                key.setKeyIcon(isLowerCaseState ? R.drawable.btn_keyboard_ios_shift_upper_case : R.drawable.btn_keyboard_ios_shift_lower_case);
            }
            // Only single-letter labels a to z are converted.
            if (key.keyLabel != null && isword(key.keyLabel) && key.keyLabel.length() == 1) {
                // Upper-case ASCII codes 65 to 90 and lower-case codes 97 to 122 differ by 32; for
                // example 'A' (65) becomes 'a' (97). A letter key whose code lies outside the
                // matching range keeps its label and code but is still redrawn.
                if (key.codes >= 65 && key.codes <= 90 && isLowerCaseState) {
                    key.keyLabel = key.keyLabel.toLowerCase();
                    key.codes = key.codes + 32;
                } else if (key.codes >= 97 && key.codes <= 122 && !isLowerCaseState) {
                    key.keyLabel = key.keyLabel.toUpperCase();
                    key.codes = key.codes - 32;
                }
                key.invalidate();
            }
        }
    }

    /**
     * 不允许在线程里面执行
     *
     * @param keyXmlId
     */
    public void switchKeyboard(int keyXmlId) {
        isLowerCaseState = true;
        // Parsing has to come first, because it sets the contentHeight, background color and
        // random flag used by the next three lines.
        currentKeyList = parserKeyXml(keyXmlId);
        keyContentView.setSpaceHeight(contentHeight);
        keyContentView.addKeys(currentKeyList, isRandomKeyboard);
        keyboardParent.setBackgroundColor(keyboardBgColor);
    }

    /**
     * 解析键盘按键布局
     *
     * @param keyXmlId
     */
    private List<Key> parserKeyXml(int keyXmlId) {
        // Walks the XML once, carrying state across tags. Keyboard sets sizes and colors for the
        // whole keyboard. Row starts a horizontal line below the previous one, and Col switches to
        // a vertical stack. Each Key tag becomes one Key view with absolute x and y in pixels.
        List<Key> keys = new ArrayList<>();
        boolean isColKeyboard = false;
        // Fallback cell size is one fifth of screen width by one quarter of content height;
        // the height fallback is recomputed once the Keyboard tag has set contentHeight.
        int defaultKeywidth = screenWidth / 5;
        int defaultKeyheight = contentHeight / 4;
        try {
            Resources res = context.getResources();
            XmlResourceParser parser = res.getXml(keyXmlId);
            TypedArray a;
            boolean keyboardRountEnable = false;//键盘按键锯齿背景是否启用
            int rowYPosition = 0;
            int nextRowKeyXpostion = 0;
            int keyColCellWidth = 0;
            int keyColCellHeight = 0;
            // Both indices start at -1 so that the first Row becomes row 0 and the first key in
            // column mode lands at y = 0.
            int keyRowIndex = -1;
            int keyColIndex2 = -1;
            int keyPressedColor = -1;
            int keyNormalBgColor = -1;

            // 行单元格宽高，每个Row会以上一次的值为默认值重新计算
            int cellWidth2 = defaultKeywidth;
            int cellHeight2 = defaultKeyheight;

            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) break;
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        //获取键盘的高度
                        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard);
                        keyboardBgColor = a.getColor(R.styleable.Tk_Keyboard_tk_keyboardBgColor,
                                Color.parseColor("#ffaaaaaa"));
                        // In black-skin mode the XML color is replaced, which needs
                        // keyboardBlackSkin created by initBlackSkinEnable(true).
                        keyboardBgColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyboardBgColor()) : keyboardBgColor;
                        contentHeight = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_tk_keyboardHeight,
                                screenHeight, screenHeight / 4);
                        cellHeight2 = contentHeight / 4;
                        keyboardRountEnable = a.getBoolean(R.styleable.Tk_Keyboard_tk_keyroundEnable, true);
                        isRandomKeyboard = a.getBoolean(R.styleable.Tk_Keyboard_tk_keyrandomEnable, false);
                        a.recycle();
                    } else if ("Col".equals(tag)) {
                        // Puts later keys in column mode. The column's cell size falls back to the
                        // current row cell size, and its width also offsets every later row key to
                        // the right.
                        isColKeyboard = true;
                        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        keyColCellWidth = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth,
                                screenWidth, cellWidth2);
                        keyColCellHeight = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight,
                                contentHeight, cellHeight2);
                        keyPressedColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor,
                                Color.parseColor("#ffcccccc"));
                        keyNormalBgColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor,
                                Color.parseColor("#ffffffff"));
                        a.recycle();
                    } else if ("Row".equals(tag)) {
                        isColKeyboard = false;
                        // Captured before this row's attributes overwrite cellHeight2, so this row
                        // is placed below the previous row using the previous row's height.
                        int lastRowCellHeight = cellHeight2;
                        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        cellWidth2 = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth,
                                screenWidth, cellWidth2);
                        cellHeight2 = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight,
                                contentHeight, cellHeight2);
                        keyPressedColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor,
                                Color.parseColor("#ffcccccc"));
                        keyNormalBgColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor,
                                Color.parseColor("#ffffffff"));
                        a.recycle();
                        keyRowIndex++;
                        // Rows are placed cumulatively from the top; each row after the first is
                        // moved down by the cell height of the row above.
                        if (keyRowIndex >= 1) {//keyRowIndex == 0的Postion = 0
                            rowYPosition += lastRowCellHeight;
                        }
                        // Each row restarts its running x at zero.
                        nextRowKeyXpostion = 0;
                    } else if ("Key".equals(tag)) {
                        // Key attributes come from the Row styleable, and each one falls back to
                        // the surrounding Row or Col value when it is absent.
                        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        int switchToXmlKeyId = a.getResourceId(R.styleable.Tk_Keyboard_Row_tk_switchToXml, 0);//点击的id为keySwitchToxmlId的key转换到新的xml键盘
                        int keyPressedBgColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, keyPressedColor);
                        int keyBgColor = a.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, keyNormalBgColor);
                        // In black-skin mode, keys with a plain white background get the skin's
                        // normal key color, and all other keys get its not-pressed color.
                        if (isBlackSkin) {
                            if (keyBgColor == Color.parseColor("#ffffffff")) {
                                keyBgColor = Color.parseColor(keyboardBlackSkin.getKeyNormalBgColor());
                            } else {
                                keyBgColor = Color.parseColor(keyboardBlackSkin.getNotPressedStateBgColor());
                            }
                        }
                        boolean keyStateEnable = a.getBoolean(R.styleable.Tk_Keyboard_Row_tk_statePressed, true);//按键是否可用
                        boolean clickEnable = a.getBoolean(R.styleable.Tk_Keyboard_Row_tk_stateClickEnable, true);//按键是否响应点击
                        // -10000 marks a key that has no code attribute.
                        int keyCodes = a.getInt(R.styleable.Tk_Keyboard_Row_tk_codes, -10000);//按键的响应code
                        String keyLabel = a.getString(R.styleable.Tk_Keyboard_Row_tk_keyLabel);
                        Drawable keyIcon = a.getDrawable(R.styleable.Tk_Keyboard_Row_tk_keyIcon);
                        int keyCellWith = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth,
                                screenWidth, isColKeyboard ? keyColCellWidth : cellWidth2);
                        int keyCellHeight = getDimensionOrFraction(a, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight,
                                contentHeight, isColKeyboard ? keyColCellHeight : cellHeight2);
                        // Each side falls back to the shared tk_padding value.
                        int keyPadding = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                        int keyPaddingLeft = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, keyPadding);
                        int keyPaddingTop = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingTop, keyPadding);
                        int keyPaddingRight = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingRight, keyPadding);
                        int keyPaddingBottom = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, keyPadding);

                        if (keyPaddingLeft == 0) {//如果使用的是dimen定义，需要先获取定义的值，在对单独定义的属性进行取值
                            // getDimensionPixelSize rounds instead of truncating and gives at
                            // least one pixel for a non-zero value; for example 0.6px is 0 as an
                            // offset but 1 as a size.
                            keyPadding = a.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                            keyPaddingLeft = a.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, keyPadding);
                            keyPaddingTop = a.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingTop, keyPadding);
                            keyPaddingRight = a.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingRight, keyPadding);
                            keyPaddingBottom = a.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, keyPadding);
                        }
                        int keyCurrentXmlId = keyXmlId;
                        ColorStateList keyColor = a.getColorStateList(R.styleable.Tk_Keyboard_Row_tk_keyTextColor);
                        int keyTextSize = a.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_keyTextSize, 0);
                        boolean keyTextStyleBold = a.getBoolean(R.styleable.Tk_Keyboard_Row_tk_keyTextBold, false);
                        a.recycle();

                        Key key = new Key(context);
                        key.switchToXmlId = switchToXmlKeyId;//点击的id为keySwitchToxmlId的key转换到新的xml键盘
                        key.keyCurrentXmlId = keyCurrentXmlId;
                        key.roundEnable = keyboardRountEnable;
                        key.codes = keyCodes;
                        key.keyLabel = keyLabel;
                        key.setTextColor(keyColor);
                        key.setTextSize(keyTextSize);
                        key.setTextBold(keyTextStyleBold);
                        key.keyIcon = keyIcon;
                        key.setEnabled(keyStateEnable);
                        key.setClickEnable(clickEnable);
                        key.keyBackgroundColor = keyBgColor;
                        key.keyPressedBackgroundColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyPressedBgColor()) : keyPressedBgColor;
                        KeyLayoutParams layoutParams = new KeyLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.paddingLeft = keyPaddingLeft;
                        layoutParams.paddingTop = keyPaddingTop;
                        layoutParams.paddingRight = keyPaddingRight;
                        layoutParams.paddingBottom = keyPaddingBottom;
                        layoutParams.cellWidth = keyCellWith;//单元格宽高
                        layoutParams.cellHeight = keyCellHeight;
                        // The visible key is the cell minus its horizontal and vertical padding;
                        // for example a 216px cell with 8px on each side gives a 200px key.
                        layoutParams.width = keyCellWith - keyPaddingLeft - keyPaddingRight;
                        layoutParams.height = keyCellHeight - keyPaddingTop - keyPaddingBottom;

                        if (isColKeyboard) {//竖向布局
                            // The column index is never reset within a parse, so it counts every
                            // key in column mode in the document, and y uses the column's cell
                            // height rather than the key's own.
                            keyColIndex2++;
                            layoutParams.x = 0;
                            layoutParams.y = keyColIndex2 * keyColCellHeight;
                        } else {//横向布局
                            // x is the running width of earlier keys in this row plus the column
                            // width; for example with a 200px column and 100px keys, the row keys
                            // sit at 200, 300 and so on.
                            layoutParams.x = nextRowKeyXpostion + keyColCellWidth;
                            nextRowKeyXpostion += keyCellWith;
                            layoutParams.y = rowYPosition;
                        }
                        key.setLayoutParams(layoutParams);
                        keys.add(key);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // On any of these failures the keys parsed so far are returned, possibly none.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return keys;
    }


    /**
     * 解析键盘配置
     */
    private void parserKeyboardConfigXml() {
        try {
            Resources res = context.getResources();
            XmlResourceParser parser = res.getXml(ResourceUtil.getResourceXmlId(context,"tk_keyboard_config"));
            TypedArray a;
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) break;
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        KeyboardConfigBean keyboardConfigBean = new KeyboardConfigBean();
                        a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_KeyboardConfig);
                        int keyboardXmlId = a.getResourceId(R.styleable.Tk_KeyboardConfig_tk_keyboardXmlId, 0);
                        String keyboardDescription = a.getString(R.styleable.Tk_KeyboardConfig_tk_keyboardDescription);
                        String keyboardType = a.getString(R.styleable.Tk_KeyboardConfig_tk_keyboardType);
                        keyboardConfigBean.setXmlId(keyboardXmlId);
                        keyboardConfigBean.setType(keyboardType);
                        keyboardConfigBean.setDescription(keyboardDescription);
                        if (mKeyboardConfig == null) {
                            mKeyboardConfig = new ConcurrentHashMap<>();
                        }
                        mKeyboardConfig.put(keyboardType, keyboardConfigBean);
                        a.recycle();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 重新加载键盘
     */
    public void initLoadKeboard(BaseKeyHeader keyHeader, int keyboardXmlId) {
        curkeyHeader = keyHeader;
        if (curkeyHeader != null && curkeyHeader.getView() != null) {
            ViewGroup parent = ((ViewGroup) curkeyHeader.getView().getParent());
            if (parent != null) {
                // Every child of the header's previous parent is removed, not only the header, so
                // that its view can be added here without already having a parent.
                parent.removeAllViewsInLayout();
            }
            keyBoardHeaderView.removeAllViews();
            keyBoardHeaderView.addView(curkeyHeader.getView());
        } else {
            keyBoardHeaderView.removeAllViews();
        }
        switchKeyboard(keyboardXmlId);
        // The cast requires the parent's layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getKeyboardParent().getLayoutParams();
        params.height = getKeyboardHeight();
        getKeyboardParent().setLayoutParams(params);
    }

    public KeyContentView getContentView() {
        return keyContentView;
    }

    public BaseKeyHeader getCurkeyHeader() {
        return curkeyHeader;
    }

    /**
     * 获取当前编辑文本框
     *
     * @return
     */
    public EditText getCurrentEditText() {
        return currentEditText;
    }

    /**
     * 获取键盘的头部键盘
     */
    public View getHeaderView() {
        return keyBoardHeaderView;
    }

    public ConcurrentHashMap<String, KeyboardConfigBean> getKeyboardConfig() {
        return mKeyboardConfig;
    }

    /**
     * 返回键盘的总高度
     *
     * @return
     */
    public int getKeyboardHeight() {
        // Content height plus the header's reported height; for example 800 + 120 gives 920.
        return contentHeight + (curkeyHeader == null ? 0 : curkeyHeader.getHeight());
    }

    /**
     * 获取键盘的父布局
     */
    public ViewGroup getKeyboardParent() {
        return keyboardParent;
    }

    public View getKeyboardRoot() {
        return keyboardRoot;
    }

    /**
     * 设置是否启用黑色皮肤键盘
     *
     * @param skinEnable true:启用黑色皮肤 false:启用默认皮肤
     */
    public void initBlackSkinEnable(boolean skinEnable) {
        // The skin object is created once and kept even when the skin is later disabled; the flag
        // only affects keyboards parsed after this call.
        isBlackSkin = skinEnable;
        if (isBlackSkin && keyboardBlackSkin == null) {
            keyboardBlackSkin = new KeyboardBlackSkin();
        }
    }

    /**
     * 是否是黑色皮肤键盘
     *
     * @return true:启用黑色皮肤 false:启用默认皮肤
     */
    public boolean isBlackSkin() {
        return isBlackSkin;
    }


    /**
     * 设置当前编辑的EditText
     *
     * @param editText
     */
    public void setCurrentEditText(EditText editText) {
        currentEditText = editText;
    }

}
