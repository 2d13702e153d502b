/*
 * Builds the keyboard's KeyboardLayout objects from JSON kept in string literals, with a light or
 * dark palette and a tablet or phone geometry. getInstance caches one loader for each keyboard
 * type and theme pair. Its constructor runs initLayouts, which picks the descriptor groups for the
 * keyboard type and parses the matching layout JSON through resolveLayout. resolveLayout uses
 * darkLayoutJson for the dark theme and falls back to defaultLayoutJson when that gives nothing.
 * buildKeyLayouts then turns each descriptor entry into a KeyboardLayout, laying a child layout's
 * JSON over its parent's, and it returns null unless initLayouts set both the descriptors and the
 * layout map.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvatix.mobile.sipedit.EditUtils;
import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;

/**
 * The constructor is private, so getInstance is the only way to get a loader. A loader's parsed
 * state is set once, during construction, and after that buildKeyLayouts only reads it.
 */
public final class LayoutLoader {
    /**
     * A single shared cache. getInstance replaces it rather than updating it in place, so a loader
     * handed out before a type or theme change keeps its own parsed fields.
     */
    private static LayoutLoader instance;
    /**
     * getInstance compares this against the requested type to decide whether the cached loader can
     * be reused.
     */
    private KeyboardType keyboardType;
    /**
     * resolveLayout and initLayouts both read this. A theme other than LIGHT or DARK makes
     * initLayouts stop before any field is filled.
     */
    private KeyboardTheme theme;
    /**
     * Holds one descriptor array per group and is indexed in step with layoutNames. For
     * QWERT_KEYBOARD, index 0 is letter, 1 is symbol and 2 is digit; the other handled types have
     * a single group. It stays null until initLayouts reaches its keyboard-type switch.
     */
    private JSONArray[] layoutArrays;
    /**
     * Maps a layout name such as CompleteLetterLayout_small to its layout object. The fileName and
     * parent values in the descriptors are looked up here, so they must match these top-level keys
     * exactly.
     */
    private JSONObject layoutJson;
    /**
     * Holds the group name for each layoutArrays slot. buildKeyLayouts passes it to
     * LayoutTypes.fromName, so every layout built from slot j is tagged with that group.
     */
    private String[] layoutNames;

    /**
     * Type and theme are stored before initLayouts runs, because initLayouts and resolveLayout
     * read this.theme. The boolean result of initLayouts is dropped here, so a failure only shows
     * later, as null or partly filled fields that buildKeyLayouts sees.
     */
    private LayoutLoader(Context context, KeyboardType keyboardType, KeyboardTheme theme) {
        this.keyboardType = keyboardType;
        this.theme = theme;
        this.initLayouts(context, keyboardType);
    }

    /**
     * Returns the cached loader when both type and theme equal those of the cached one; otherwise
     * it builds a new loader and caches it. The context is not compared, so a call that differs
     * only in context reuses the old loader along with its earlier large-screen decision. Example:
     * LIGHT and then DARK for the same type parses the JSON twice, and a second DARK call returns
     * the same object.
     */
    public static LayoutLoader getInstance(Context context, KeyboardType keyboardType, KeyboardTheme theme) {
        // Enum constants are singletons, so the identity test with != is enough here. The null
        // check covers the first call.
        if (instance == null || instance.keyboardType != keyboardType || instance.theme != theme) {
            instance = new LayoutLoader(context, keyboardType, theme);
        }

        return instance;
    }

    /**
     * Builds a fresh two-level array on each call. The first index is the group, in layoutNames
     * order, and the second is the entry's position in that group's descriptor list. It returns
     * null when layoutArrays or layoutJson was never set, which happens for an unsupported theme
     * or a keyboard type that initLayouts does not handle.
     */
    public final KeyboardLayout[][] buildKeyLayouts() {
        if (this.layoutArrays != null && this.layoutJson != null) {
            // Rows are allocated only for groups whose descriptor array exists. A null group
            // leaves keyLayouts[j] null, so callers must check each row before indexing into it.
            KeyboardLayout[][] keyLayouts = new KeyboardLayout[this.layoutArrays.length][];

            for(int j = 0; j < this.layoutArrays.length; ++j) {
                JSONArray array = this.layoutArrays[j];
                if (array != null) {
                    keyLayouts[j] = new KeyboardLayout[array.length()];

                    // For the QWERT letter group, k runs from 0 to 2: the small layout first, then
                    // capital and capital_ferry, which both name the small layout as their parent.
                    for(int k = 0; k < array.length(); ++k) {
                        // An entry that is not a JSON object gives null here and leaves
                        // keyLayouts[j][k] null, instead of aborting the whole build.
                        JSONObject item = array.optJSONObject(k);
                        if (item != null) {
                            // When an entry has no parent, optString returns an empty name. No
                            // layout in layoutJson has that name, so parentRoot below comes out
                            // null and the standalone branch is taken.
                            String layoutFileName = item.optString("fileName");
                            String layoutFileNameParent = item.optString("parent");
                            // If fileName names no layout in the map, root is null and is passed
                            // on to KeyboardLayout unchanged. Entries in the descriptor and keys
                            // in the layout JSON therefore have to be kept in sync.
                            JSONObject root = this.layoutJson.optJSONObject(layoutFileName);
                            JSONObject parentRoot = this.layoutJson.optJSONObject(layoutFileNameParent);
                            KeyboardLayout layout;
                            // A standalone layout is built directly from its own JSON, for example
                            // CompleteLetterLayout_small with id 11.
                            if (parentRoot == null) {
                                layout = new KeyboardLayout(root);
                                // Every layout in row j gets the same type. It comes from the
                                // group name, not from anything in the layout's own JSON.
                                layout.setKeyboardType(LayoutTypes.fromName(layoutNames[j]));
                                keyLayouts[j][k] = layout;
                            } else {
                                // A derived layout starts from the parent's full JSON.
                                // CompleteLetterLayout_capital, for example, carries only id 12,
                                // upper-case letterTitles, a swapped key_2_0 image pair, and a new
                                // target and desc for key_2_0. All sizes, colours and other keys
                                // therefore come from CompleteLetterLayout_small.
                                layout = new KeyboardLayout(parentRoot);
                                // The child's JSON is loaded second, on top of the layout built
                                // from the parent, so the child's fields are the last ones
                                // applied.
                                layout.loadFromJson(root);
                                layout.setKeyboardType(LayoutTypes.fromName(layoutNames[j]));
                                keyLayouts[j][k] = layout;
                            }
                        }
                    }
                }
            }

            return keyLayouts;
        } else {
            // Reached when initLayouts returned early for an unsupported theme, or when its switch
            // had no case for the keyboard type.
            return null;
        }
    }

    /**
     * Returns the JSON text for one group name. Only the dark theme consults darkLayoutJson.
     * LIGHT, or a dark answer that is null, empty or exactly "{}", falls through to
     * defaultLayoutJson. For the six group names that initLayouts uses, the result is always
     * non-null. An unknown name gets null from both helpers.
     */
    private String resolveLayout(Context context, String layoutName) {
        String json;
        if (this.theme == KeyboardTheme.DARK) {
            json = darkLayoutJson(context, layoutName);
        } else {
            // Any theme other than DARK, LIGHT included, skips the dark helper and relies entirely
            // on the fallback in the return below.
            json = null;
        }
        // Example: DARK with "digit" returns the black-background digit pad, while LIGHT with
        // "digit" returns the #DCE0E5 one. The "{}" check is textual, so "{ }" with a space would
        // not count as empty.
        return (json == null || json.length() == 0 || json.equals("{}")) ? defaultLayoutJson(context, layoutName) : json;
    }

    /**
     * Copies each top-level entry of other into base and returns base itself, changed in place. A
     * null other returns base unchanged. A key already in base is overwritten, so of two merges
     * sharing a name, the later one wins.
     */
    private static JSONObject mergeLayouts(JSONObject base, JSONObject other) {
        if (other == null) return base;
        Iterator<String> keys = other.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that is not a JSON object comes back as null here. putOpt ignores null
            // values, so such entries are skipped rather than copied.
            JSONObject value = other.optJSONObject(key);
            try {
                // A JSONException on one entry is swallowed, so the remaining keys are still
                // copied.
                base.putOpt(key, value);
            } catch (JSONException ignored) {
            }
        }
        return base;
    }

    /**
     * Fills layoutArrays, layoutNames and layoutJson for the given keyboard type. It returns false
     * for an unsupported theme or a JSON parse error, and true otherwise. The descriptor text maps
     * each group name to a list of fileName and optional parent entries, which buildKeyLayouts
     * later resolves against layoutJson.
     */
    private boolean initLayouts(Context context, KeyboardType keyboardType) {
        try {
            JSONObject rootLayout;

            // Only LIGHT and DARK go on. Both use the same descriptor text, so the theme only
            // affects which layout JSON resolveLayout returns later.
            if(this.theme == KeyboardTheme.LIGHT) {
                // Describes all six groups. The letter group lists three entries, and the last two
                // name CompleteLetterLayout_small as parent. A fileName or parent added here needs
                // a matching top-level key in the layout JSON for that group, or buildKeyLayouts
                // finds no root for it.
                String keyboardJson = "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital_ferry\",\"parent\":\"CompleteLetterLayout_small\"}],\"digit\":[{\"fileName\":\"CompleteDigitLayout\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}";
                rootLayout = new JSONObject(keyboardJson);
            } else if(this.theme == KeyboardTheme.DARK) {
                // This is the same text as the LIGHT descriptor, so a change to any group list has
                // to be made in both places.
                String keyboardJson = "{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital_ferry\",\"parent\":\"CompleteLetterLayout_small\"}],\"digit\":[{\"fileName\":\"CompleteDigitLayout\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}";
                rootLayout = new JSONObject(keyboardJson);
            } else {
                // Returns before the switch, so all three fields stay null and buildKeyLayouts
                // returns null for this loader.
                return false;
            }

            // Each case picks its descriptor groups and its layout JSON. A keyboard type without a
            // case leaves all three fields null, but the method still returns true.
            switch (keyboardType) {
                case QWERT_KEYBOARD: {
                    // Uses three groups in the fixed order letter, symbol, digit. layoutNames must
                    // stay index-aligned with layoutArrays, because buildKeyLayouts tags row j
                    // with layoutNames[j].
                    this.layoutArrays = new JSONArray[3];
                    this.layoutNames = new String[3];
                    // optJSONArray returns null when the group is missing from the descriptor. The
                    // matching row of the built array then stays null.
                    this.layoutArrays[0] = rootLayout.optJSONArray("letter");
                    this.layoutArrays[1] = rootLayout.optJSONArray("symbol");
                    this.layoutArrays[2] = rootLayout.optJSONArray("digit");
                    this.layoutNames[0] = "letter";
                    this.layoutNames[1] = "symbol";
                    this.layoutNames[2] = "digit";
                    // layoutJson is set before any parsing. If a later parse throws, the loader
                    // keeps a non-null map with only some of the layouts in it, and
                    // buildKeyLayouts then finds some names missing.
                    JSONObject json2 = new JSONObject();
                    this.layoutJson = json2;

                    String letterJson = resolveLayout(context, "letter");
                    // letter is only checked for null. resolveLayout returns literal text for this
                    // name, so the null branch is not reached with the helpers shown, and empty
                    // text would make the JSONObject constructor throw JSONException.
                    JSONObject letterLayout = (letterJson != null) ? new JSONObject(letterJson) : null;

                    String symbolJson = resolveLayout(context, "symbol");
                    // symbol and digit also skip empty text, which leaves their layout null.
                    // mergeLayouts treats a null layout as nothing to add.
                    JSONObject symbolLayout = (symbolJson != null && symbolJson.length() != 0) ? new JSONObject(symbolJson) : null;

                    String digitJson = resolveLayout(context, "digit");
                    JSONObject digitLayout = (digitJson != null && digitJson.length() != 0) ? new JSONObject(digitJson) : null;

                    // Merged in the order letter, symbol, digit. Their top-level names differ, so
                    // none overwrites another: three letter layouts plus one symbol and one digit
                    // give five entries in layoutJson.
                    mergeLayouts(json2, letterLayout);
                    mergeLayouts(json2, symbolLayout);
                    mergeLayouts(json2, digitLayout);
                    break;
                }
                // Single-group keyboards use one descriptor row and parse one layout JSON straight
                // into layoutJson, with no merging.
                case IDENTITY_KEYBOARD: {
                    this.layoutArrays = new JSONArray[1];
                    this.layoutNames = new String[1];
                    this.layoutArrays[0] = rootLayout.optJSONArray("digitId");
                    this.layoutNames[0] = "digitId";
                    String json = resolveLayout(context, "digitId");
                    // Both helpers know "digitId", so resolveLayout returns non-null text here.
                    // Whether this parse succeeds depends only on the literal being valid JSON.
                    this.layoutJson = new JSONObject(json);
                    break;
                }
                // Follows the same pattern for the pure digit pad. Its layout JSON defines only
                // PureDigitLayout, which matches the single pureDigit descriptor entry.
                case NUMBER_KEYBOARD: {
                    this.layoutArrays = new JSONArray[1];
                    this.layoutNames = new String[1];
                    this.layoutArrays[0] = rootLayout.optJSONArray("pureDigit");
                    this.layoutNames[0] = "pureDigit";
                    String json = resolveLayout(context, "pureDigit");
                    this.layoutJson = new JSONObject(json);
                    break;
                }
                // Follows the same pattern for the decimal pad. Its DigitMoneyLayout has a decimal
                // point where the identity pad has an X.
                case NUMBER_DECIMAL_KEYBOARD: {
                    this.layoutArrays = new JSONArray[1];
                    this.layoutNames = new String[1];
                    this.layoutArrays[0] = rootLayout.optJSONArray("digitMoney");
                    this.layoutNames[0] = "digitMoney";
                    String json = resolveLayout(context, "digitMoney");
                    this.layoutJson = new JSONObject(json);
                    break;
                }
            }

            // Also reached for keyboard types that have no case, so true only means that no JSON
            // parse failed.
            return true;
        } catch (JSONException ignored) {
            // Any parse failure ends initialisation here. Fields assigned before the failing parse
            // keep their values.
            return false;
        }
    }

    /**
     * Returns the light-palette JSON for a group name, with tablet or phone geometry chosen by
     * EditUtils.isLargeScreen. For any name outside the six groups it returns null. The first
     * switch turns the name into an index, and the second switch uses that index to pick the
     * literal.
     */
    private static String defaultLayoutJson(Context context, String keyName) {
        String keyLayout = null;
        // Evaluated on each call. Because getInstance does not compare contexts, a cached loader
        // keeps whatever answer was current when it was built.
        boolean tablet = EditUtils.isLargeScreen(context);

        // Only used to pick a case below. It indexes nothing else.
        int letterJsonResId;
        switch(keyName) {
            case "letter":
                letterJsonResId = 0;
                break;
            case "symbol":
                letterJsonResId = 1;
                break;
            case "digit":
                letterJsonResId = 2;
                break;
            case "pureDigit":
                letterJsonResId = 3;
                break;
            case "digitId":
                letterJsonResId = 4;
                break;
            case "digitMoney":
                letterJsonResId = 5;
                break;
            // Any other name maps to -1, which matches no case below, so keyLayout stays null and
            // null is returned.
            default:
                letterJsonResId = -1;
        }

        // large screens use the tablet layout; everything else falls back to the phone layout
        switch(letterJsonResId) {
            // The letter group holds three layouts in one object: the small base, plus the capital
            // and capital_ferry overlays that buildKeyLayouts applies on top of it. The 26
            // letterTitles match the letter cells of rows one to three, 10 + 9 + 7. Target 2 on
            // key_3_0 equals the symbol layout's id.
            case 0:
                if(tablet) {
                    // The tablet letter sizes add up. Ten keys 137 wide, nine 16 gaps and two 8
                    // edge margins give 1370 + 144 + 16 = 1530, the declared width. Four rows 106
                    // high, three 16 gaps, a 16 top and an 8 bottom give 424 + 48 + 24 = 496.
                    // Bubbles are turned off at this size.
                    keyLayout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }

                // The tablet literal is never empty, so this test reduces to !tablet: any screen
                // that is not large gets the phone literal below.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // The phone letter sizes also add up: 10 × 31.5 + 9 × 6 + 2 × 3 = 375 wide,
                    // and 4 × 42 + 3 × 12 + 8 + 4 = 216 high. The bottom row gives 50.25 + 7 ×
                    // 31.5 + 50.25 + 8 × 6 + 6 = 375 too, so widening one key there has to be
                    // offset elsewhere in the row to keep it at 375.
                    keyLayout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":8,\"leftMargin\":3,\"bottomMargin\":4,\"keySpacing\":6,\"rowSpacing\":12,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":40,\"bubblePaddingLeft\":35,\"bubbleFontSize\":36,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":31.5,\"height\":42},\"normalFunctionKey\":{\"width\":31.5,\"height\":42},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":50.25,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":50.25,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                break;
            // The symbol group is the single layout CompleteSymbolLayout with id 2, the id that
            // the switch key in the letter layouts targets. Its back key targets 11, the small
            // letter layout.
            case 1:
                if(tablet) {
                    // Rows two and three are centred with a leading margin. Nine keys take 9 × 137
                    // + 8 × 16 = 1361 of the 1514 inner width, and half of the remaining 153 plus
                    // the 8 edge margin gives 84.5. The same sum for eight keys gives 161.
                    keyLayout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"\',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                // As for letters, only a screen that is not large reaches the phone literal.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // The same centring at phone size gives (369 − 331.5) / 2 + 3 = 21.75 for the
                    // nine-key row and (369 − 294) / 2 + 3 = 40.5 for the eight-key row. In the
                    // Java text, \\\" becomes an escaped quote in the JSON and \\\\ an escaped
                    // backslash. symbolTitles therefore holds 32 characters, one per symbol cell:
                    // 10 + 9 + 8 + 5.
                    keyLayout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":8,\"leftMargin\":3,\"bottomMargin\":4,\"keySpacing\":6,\"rowSpacing\":12,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"\',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":40,\"bubblePaddingLeft\":35,\"bubbleFontSize\":36,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":31.5,\"height\":42},\"normalFunctionKey\":{\"width\":31.5,\"height\":42},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":21.75},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":40.5},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":39},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":24.75,\"width\":39},\"key_3_0\":{\"type\":\"back\",\"width\":50.25,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":50.25,\"type\":\"delete\",\"leftMargin\":24.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            // The digit group for the QWERT keyboard is a 3 × 4 pad with id 14. Its bottom-left
            // key switches to layout 11 and its bottom-right key deletes.
            case 2:
                if(tablet) {
                    // Three keys 494 wide, two 16 gaps and two 8 margins give 1482 + 32 + 16 =
                    // 1530, the same width as the tablet letter layout.
                    keyLayout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                // The same reduction to !tablet applies as in the other groups.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Phone digit sizes: 3 × 119 + 2 × 6 + 2 × 3 = 375 wide, and 4 × 47.5 + 3 × 6
                    // + 5 + 3 = 216 high. The nine digit cells in rows 0 to 2, plus key_3_1, take
                    // the ten digitTitles in order.
                    keyLayout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            // The pure digit pad has id 5. Its last row has only two columns, a digit and delete,
            // and no switch key, so this keyboard offers no way to reach other layouts.
            case 3:
                if(tablet) {
                    // The leftMargin of 518 on key_3_0 equals the edge margin plus one key and one
                    // gap, 8 + 494 + 16. That is where the middle column starts, so the lone
                    // bottom digit lines up under it.
                    keyLayout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                // As above, only a screen that is not large reaches the phone literal.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // The phone version of the same offset is 3 + 119 + 6 = 128. It must change
                    // with the key width or spacing to keep the bottom digit aligned.
                    keyLayout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":128},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            // The identity pad has id 3. Its eleven digitTitles, including X, fill rows 0 to 2
            // plus key_3_0 and key_3_1, with delete at key_3_2.
            case 4:
                if(tablet) {
                    // Geometry matches the tablet digit pad. key_3_0 here is an input cell marked
                    // positionFixed, not a switch key.
                    keyLayout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                // As above, only a screen that is not large reaches the phone literal.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Key sizes of 119 by 47.5 match the phone digit pad, so the two pads line up
                    // if the keyboard swaps between them.
                    keyLayout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            // The decimal pad has id 4 and the same grid as the identity pad. Its tenth title is a
            // decimal point instead of X.
            case 5:
                if(tablet) {
                    // Only the id and digitTitles differ from the identity pad's tablet literal,
                    // so a geometry change to one pad belongs in the other as well.
                    keyLayout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                // As above, only a screen that is not large reaches the phone literal.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // The phone decimal pad keeps the identity pad's sizes and the positionFixed
                    // flag on key_3_0.
                    keyLayout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
        }

        // Null only for a group name outside the six handled cases.
        return keyLayout;
    }

    /**
     * The dark-palette counterpart of defaultLayoutJson has the same names, ids, geometry and key
     * definitions. Only colours change: a black background, #3A3A3A input keys, #5A5A5A function
     * keys, white text and an alpha-prefixed shadow colour. A layout or size change has to be made
     * in both methods, for tablet and for phone, to keep the themes alike.
     */
    private static String darkLayoutJson(Context context, String keyName) {
        String keyLayout = null;
        // Uses the same large-screen test as defaultLayoutJson, so both themes pick the same
        // geometry for a given context.
        boolean tablet = EditUtils.isLargeScreen(context);
        int letterJsonResId;
        // Uses the same name-to-index mapping. An unknown name leaves keyLayout null, and
        // resolveLayout then tries defaultLayoutJson, which is also null for that name.
        switch(keyName) {
            case "letter":
                letterJsonResId = 0;
                break;
            case "symbol":
                letterJsonResId = 1;
                break;
            case "digit":
                letterJsonResId = 2;
                break;
            case "pureDigit":
                letterJsonResId = 3;
                break;
            case "digitId":
                letterJsonResId = 4;
                break;
            case "digitMoney":
                letterJsonResId = 5;
                break;
            default:
                letterJsonResId = -1;
        }

        // Each case mirrors the light one: the tablet literal first, then the phone literal
        // whenever the screen is not large.
        switch(letterJsonResId) {
            case 0:
                if(tablet) {
                    // Tablet letter layouts in dark colours, with the same 1530 × 496 size and the
                    // same three layouts, ids 11, 12 and 13.
                    keyLayout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }

                // The tablet literal is non-empty here too, so the test again reduces to !tablet.
                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Phone letter layouts in dark colours. Bubble settings and the left or right
                    // bubble types on edge keys are the same as in the light phone literal.
                    keyLayout = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":8,\"leftMargin\":3,\"bottomMargin\":4,\"keySpacing\":6,\"rowSpacing\":12,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":40,\"bubblePaddingLeft\":35,\"bubbleFontSize\":36,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":31.5,\"height\":42},\"normalFunctionKey\":{\"width\":31.5,\"height\":42},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":50.25,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":50.25,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}},\"CompleteLetterLayout_capital_ferry\":{\"keyboardParams\":{\"id\":13,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_ferry\",\"complete_capslock_highlight\"]}},\"keyParams\":{\"key_1_0_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_1_9\":{\"type\":\"ferry_letter\",\"target\":11},\"key_3_1_7\":{\"type\":\"ferry_letter\",\"target\":11},\"key_2_0\":{\"target\":12,\"desc\":[\"切换至大写锁定\",\"Switchtouppercase\"]}}}}";
                }
                break;
            case 1:
                if(tablet) {
                    // Dark tablet symbol layout, with the same centring margins of 84.5 and 161.
                    keyLayout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"\',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Dark phone symbol layout. The escaped quote and backslash in symbolTitles
                    // work as in the light literal, again giving 32 titles.
                    keyLayout = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":8,\"leftMargin\":3,\"bottomMargin\":4,\"keySpacing\":6,\"rowSpacing\":12,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"\',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":40,\"bubblePaddingLeft\":35,\"bubbleFontSize\":36,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":30},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":35},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":31.5,\"height\":42},\"normalFunctionKey\":{\"width\":31.5,\"height\":42},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":21.75},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":40.5},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":39},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":24.75,\"width\":39},\"key_3_0\":{\"type\":\"back\",\"width\":50.25,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":50.25,\"type\":\"delete\",\"leftMargin\":24.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case 2:
                if(tablet) {
                    // Dark tablet digit pad, id 14, whose switch key targets layout 11.
                    keyLayout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Dark phone digit pad, keys 119 by 47.5.
                    keyLayout = "{\"CompleteDigitLayout\":{\"keyboardParams\":{\"id\":14,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"switch\",\"target\":11,\"desc\":[\"切换至字母键盘\",\"Switchtoletterkeyboard\"]},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case 3:
                if(tablet) {
                    // Dark tablet pure digit pad, with the bottom digit offset 518 and no switch
                    // key.
                    keyLayout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Dark phone pure digit pad, with the bottom digit offset 128.
                    keyLayout = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":128},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case 4:
                if(tablet) {
                    // Dark tablet identity pad, with X among its eleven titles.
                    keyLayout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Dark phone identity pad, with key_3_0 marked positionFixed as in the light
                    // version.
                    keyLayout = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case 5:
                if(tablet) {
                    // Dark tablet decimal pad, with a decimal point as the tenth title.
                    keyLayout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }

                if(keyLayout == null || keyLayout.length() == 0 || keyLayout.equals("{}") || !tablet) {
                    // Dark phone decimal pad, the last of the twelve dark literals.
                    keyLayout = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":375,\"height\":216,\"rowNumber\":4,\"topMargin\":5,\"leftMargin\":3,\"bottomMargin\":3,\"keySpacing\":6,\"rowSpacing\":6,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":24,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":18,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":119,\"height\":47.5},\"normalFunctionKey\":{\"width\":119,\"height\":47.5},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
        }

        // Null only for an unknown name. resolveLayout takes that as the signal to try
        // defaultLayoutJson.
        return keyLayout;
    }
}
