/*
 * Builds and holds the on-screen geometry and styling of one keyboard page from a KeyboardLayout.
 * It splits the page's keys into label keys (AnimationStyle, whose text comes from the text,
 * number or symbol label arrays by index) and button keys (KeyButtonStyle, with titles and
 * images). The constructor copies page parameters and calls layoutRows, which places keys row by
 * row and left to right, because each key's x position is derived from the key placed before it;
 * it then aligns row ends that nearly match. findKeyAt maps touch points to keys, labelOf resolves
 * a label key's text, and the update, randomize and copy methods restyle or relabel keys. Every
 * key that is built or changed is added to dirtyKeys, which callers read through getDirtyKeys.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.graphics.Typeface;

import com.lorvatix.mobile.sipkeyboard.KeyboardType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

public final class KeyLayout {
    /**
     * Source of all page, key and style parameters; when null or invalid the constructor returns
     * early and keys stays null.
     */
    private KeyboardLayout keyboardData;
    /**
     * Passed to every button key through applyKeyboardType during layout.
     */
    private KeyboardType listener;
    /**
     * Produces the label hashes stored on label keys and the space hash; every relabel goes
     * through it via hashKeyLabel.
     */
    private final StringHasher hasher;
    /**
     * Key grid indexed [row][column]; each row array is sized from getRowKeyCounts and created at
     * the first key placed in that row, so rows can differ in length.
     */
    private BaseStyle[][] keys;
    private int keyboardId;
    /**
     * Button keys in build order; the update methods walk only this list, so they never restyle
     * label keys.
     */
    private ArrayList<KeyButtonStyle> charKeys;
    /**
     * Label keys in row-major build order; copyCodesFrom pairs the keys of two layouts by their
     * position in this list.
     */
    private ArrayList<AnimationStyle> codeKeys;
    /**
     * Keys that were built or changed; layout and every mutator add to it, and only resetDirty
     * clears it, refilling it at once.
     */
    private HashSet<BaseStyle> dirtyKeys;
    /**
     * Copies of the parameter label arrays, cloned so that later changes to those arrays do not
     * alter the labels here; labelOf indexes them by a key's label index.
     */
    private String[] textLabels;
    private String[] symbolLabels;
    private String[] numberLabels;
    private double width;
    private double height;
    /**
     * Page height divided evenly by the row count, ignoring padding and spacing; findKeyAt
     * compares key heights with it to spot keys spanning two rows.
     */
    private double rowHeight;
    private int backgroundColor;
    private boolean uppercase;
    private boolean showBubble;
    private boolean sticky;
    private int pageCode;

    /**
     * Collections are created before the validity check, so an instance built from missing or
     * invalid data still has empty key lists and an empty dirty set.
     */
    public KeyLayout(KeyboardLayout layout, KeyboardType keyboardType,
                     StringHasher hasher) {
        keyboardData = layout;
        listener = keyboardType;
        this.hasher = hasher;

        dirtyKeys = new HashSet<>();
        charKeys = new ArrayList<>();
        codeKeys = new ArrayList<>();

        if (keyboardData == null || !keyboardData.isValid()) {
            return;
        }

        keyboardId = keyboardData.getKeyboardParams().getKeyboardId();

        // Each label array is copied only when present; an absent one stays null.
        if (keyboardData.getKeyboardParams().getTextLabels() != null) {
            textLabels = keyboardData.getKeyboardParams().getTextLabels().clone();
        }

        if (keyboardData.getKeyboardParams().getSymbolLabels() != null) {
            symbolLabels = keyboardData.getKeyboardParams().getSymbolLabels().clone();
        }

        if (keyboardData.getKeyboardParams().getNumberLabels() != null) {
            numberLabels = keyboardData.getKeyboardParams().getNumberLabels().clone();
        }

        width = keyboardData.getKeyboardParams().getWidth();
        height = keyboardData.getKeyboardParams().getHeight();
        rowHeight = height / keyboardData.getKeyboardParams().getRowCount();
        backgroundColor = keyboardData.getKeyboardParams().getBackgroundColor();
        uppercase = keyboardData.getKeyboardParams().isUppercase();
        showBubble = keyboardData.getKeyboardParams().isShowBubble();
        sticky = keyboardData.getKeyboardParams().isSticky();
        pageCode = LayoutTypeMapper.toCode(keyboardData.getKeyboardType());

        // Only the outer array is allocated here; each row array is allocated lazily during
        // layout.
        keys = new BaseStyle[layout.getKeyboardParams().getRowCount()][];

        layoutRows();

    }

    /**
     * The labelIndex argument is the key's running index within its label group; it is stored as
     * both the current and the original label index, so randomizeCodes can restore the original
     * order.
     */
    private void addCodeKey(int row, int column, int labelIndex) {
        // The row array is created at the first key reached in that row and sized to that row's
        // declared key count.
        if (keys[row] == null) {
            keys[row] = new BaseStyle[keyboardData.getKeyboardParams().getRowKeyCounts()[row]];
        }

        // An existing key object is reused, so laying out again updates it in place instead of
        // replacing it.
        if (keys[row][column] == null) {
            keys[row][column] = new AnimationStyle();
        }

        BaseStyle target = keys[row][column];

        KeyParams keyParams = keyboardData.getKeyParams(row, column);

        // Appearance is applied before geometry, which sets the InputConfig key type that labelOf
        // and the update methods match on.
        applyAppearance(target, row, column);
        AnimationStyle anim = (AnimationStyle) target;
        anim.setLabelIndex(labelIndex);
        anim.setOriginalLabelIndex(labelIndex);
        // randomizeCodes never uses fixed-position keys as swap targets.
        anim.setPositionFixed(keyParams.isPositionFixed());
        anim.setSelectedIndex(keyParams.getTarget());
        setKeyGeometry(target, row, column);
        // The hash must be taken after setKeyGeometry, since labelOf reads the key type it sets.
        anim.setLabelHash(hashKeyLabel(anim));
        // Adding keys in build order keeps codeKeys row-major, which copyCodesFrom relies on.
        codeKeys.add(anim);
        dirtyKeys.add(target);
    }

    /**
     * Left and top are the key's origin, width and height its size.
     */
    private void setKeyGeometry(BaseStyle target, int row, int column) {
        KeyParams keyParams = keyboardData.getKeyParams(row, column);
        // computeBounds reads the prior key in the row, so keys must get their geometry column by
        // column.
        double[] pos = computeBounds(row, column);

        target.setLeft(pos[0]);
        target.setTop(pos[1]);
        target.setWidth(keyParams.getWidth());
        target.setHeight(keyParams.getHeight());
        target.setRow(row);
        target.setColumn(column);
        target.setKeyType(InputConfig.fromKeyType(keyParams.getType()));
        target.setDescription(keyParams.getDescription());
    }

    /**
     * Returns {left, top}. For the first key of a row, top comes from the padded row pitch; e.g.
     * height 200, paddings of 10 and 10, spacing 4 and 4 rows give a row height of (200-20-3*4)/4
     * = 42, so row 2 starts at 10 + 2*42 + 2*4 = 102.
     */
    private double[] computeBounds(int row, int column) {
        KeyParams keyParams = keyboardData.getKeyParams(row, column);
        double[] coords = new double[2];

        BaseStyle[] rowKeys = keys[row];

        double keyboardHeight = keyboardData.getKeyboardParams().getHeight();
        double topPadding = keyboardData.getKeyboardParams().getTopPadding();
        double bottomPadding = keyboardData.getKeyboardParams().getBottomPadding();
        double spacing = keyboardData.getKeyboardParams().getRowSpacing();
        double rowHeight = (keyboardHeight - topPadding - bottomPadding -
                (keyboardData.getKeyboardParams().getRowCount() - 1) * spacing) /
                keyboardData.getKeyboardParams().getRowCount();

        if (column == 0) {
            coords[0] = keyParams.getLeftMargin();

            double top = topPadding;
            if (row != 0) {
                top += row * rowHeight + row * spacing;
            }

            coords[1] = top;
        } else if (column <= rowKeys.length) {
            BaseStyle priorKey = rowKeys[column - 1];
            double priorEdge = priorKey.getLeft() + priorKey.getWidth();
            coords[0] = priorEdge + keyParams.getLeftMargin();
            coords[1] = priorKey.getTop();
        }

        return coords;
    }

    /**
     * Hashes the text that labelOf resolves from the key's current label index and type, so it
     * must be redone whenever either of them changes.
     */
    private long hashKeyLabel(AnimationStyle key) {
        String value = labelOf(key);
        return hasher.hash(value);
    }

    /**
     * Copies the key style into the fields that KeyboardView and KeyBubbleView draw from.
     */
    private void applyAppearance(BaseStyle target, int row, int column) {
        KeyStyle appearance = keyboardData.getKeyStyle(row, column);

        target.setNormalTextColor(appearance.getNormalTextColor());
        target.setPressedTextColor(appearance.getPressedTextColor());
        target.setNormalBackgroundColor(appearance.getNormalBackgroundColor());
        target.setPressedBackgroundColor(appearance.getPressedBackgroundColor());
        target.applyFontName(appearance.getFontName());
        target.setFontSize(appearance.getFontSize());
        target.setCornerRadius(appearance.getCornerRadius());
        target.setBorderColor(appearance.getBorderColor());
        target.setBorderWidth(appearance.getBorderWidth());
        target.setShadowColor(appearance.getShadowColor());
        target.setShadowOffset(appearance.getShadowOffset());
        target.applyLabelFontName(appearance.getBubbleFontName());
        target.setBubbleFontSize(appearance.getBubbleFontSize());
        target.setBubblePaddingTop(appearance.getBubblePaddingTop());
        target.setBubblePaddingLeft(appearance.getBubblePaddingLeft());
        target.setBubbleType(appearance.getBubbleType());
    }

    private void layoutRows() {
        // Clearing charKeys first keeps the button list free of duplicates if layout runs again.
        charKeys.clear();

        width = keyboardData.getKeyboardParams().getWidth();
        height = keyboardData.getKeyboardParams().getHeight();

        if (keyboardData == null || !keyboardData.isValid()) {
            return;
        }

        // Each label group has its own running counter: both text types share textIndex, SYMBOL
        // has its own, and every other label type counts as a number; e.g. a row of three text
        // keys and one symbol key yields text indices 0, 1, 2 and symbol index 0.
        int textIndex = 0;
        int numberIndex = 0;
        int symbolIndex = 0;

        for (int row = 0; row < keyboardData.getKeyboardParams().getRowCount(); row++) {
            for (int column = 0; column < keyboardData.getKeyboardParams().getRowKeyCounts()[row]; column++) {
                KeyParams keyParams = keyboardData.getKeyParams(row, column);

                // isKeyType separates label keys, built by addCodeKey, from button keys, which are
                // built inline below.
                if (keyParams.isKeyType()) {
                    if (keyParams.getType() == KeyType.TEXT_PRIMARY
                            || keyParams.getType() == KeyType.TEXT_SECONDARY) {
                        addCodeKey(row, column, textIndex++);
                    } else if (keyParams.getType() == KeyType.SYMBOL) {
                        addCodeKey(row, column, symbolIndex++);
                    } else {
                        addCodeKey(row, column, numberIndex++);
                    }
                } else {
                    if (keys[row] == null) {
                        keys[row] = new BaseStyle[keyboardData.getKeyboardParams().getRowKeyCounts()[row]];
                    }

                    if (keys[row][column] == null) {
                        keys[row][column] = new KeyButtonStyle();
                    }

                    BaseStyle key = keys[row][column];
                    KeyParams keyParams1 = keyboardData.getKeyParams(row, column);
                    KeyStyle style = keyboardData.getKeyStyle(row, column);
                    // Appearance comes before geometry, as for label keys, followed by the
                    // button-only title, listener and target index.
                    applyAppearance(key, row, column);
                    setKeyGeometry(key, row, column);
                    ((KeyButtonStyle) key).setDefaultImage(style.getTitle());
                    ((KeyButtonStyle) key).applyKeyboardType(listener);
                    ((KeyButtonStyle) key).setSelectedIndex(keyParams1.getTarget());

                    // Images are applied only as a normal and highlight pair; an array of any
                    // other length leaves both unset.
                    if (style.getImage() != null && style.getImage().length == 2) {
                        ((KeyButtonStyle) key).setNormalImage(style.getImage()[0]);
                        ((KeyButtonStyle) key).setHighlightImage(style.getImage()[1]);
                    }

                    charKeys.add((KeyButtonStyle) key);
                    dirtyKeys.add(key);
                }
            }
        }

        // Rows whose right edge nearly matches the first row's are shifted to line up with it
        if (keys.length > 1) {
            // Every row is compared against the first row, not against the row above it.
            BaseStyle[] prevRow = keys[0];

            for (int i = 1; i < keys.length; i++) {
                BaseStyle[] row = keys[i];

                BaseStyle lastKey = prevRow[prevRow.length - 1];
                BaseStyle lastKey2 = row[row.length - 1];
                // delta is this row's right edge minus the first row's; e.g. 357 against 360 gives
                // -3, so each shifted key moves 3 to the right.
                double delta = lastKey2.getLeft() + lastKey2.getWidth()
                        - lastKey.getLeft() - lastKey.getWidth();

                // Only rows whose right edge is within 5 of the first row's are shifted; the
                // others keep their positions.
                if (Math.abs(delta) <= 5) {
                    // Keys shift from right to left; after a key moves, a gap to its left
                    // neighbour wider than getMaxAlignGap stops the walk, so the keys before such
                    // a gap stay where they were.
                    for (int j = row.length - 1; j >= 0; j--) {
                        BaseStyle key = row[j];

                        BaseStyle prevKey = null;

                        if (j > 0) {
                            prevKey = row[j - 1];
                        }

                        key.setLeft(key.getLeft() - delta);

                        if (prevKey != null) {
                            double d = key.getLeft() - prevKey.getLeft() - prevKey.getWidth();
                            if (d > keyboardData.getKeyboardParams().getMaxAlignGap()) break;
                        }
                    }
                }
            }
        }
    }

    public final int getKeyboardId() {
        return keyboardId;
    }

    /**
     * Returns the first key, in row-major order, whose padded touch area strictly contains the
     * point, or null when the point is outside the page or no key matches.
     */
    public final BaseStyle findKeyAt(double x, double y) {
        double _width = width;
        double _height = height;

        if (x < 0 || x > _width || y < 0 || y > _height || keyboardData == null) {
            return null;
        }

        int rowCount = keyboardData.getKeyboardParams().getRowCount();

        for (int r = 0; r < rowCount; r++) {
            BaseStyle[] rowKeys = keys[r];
            int keyCountInRow = rowKeys.length;

            for (int c = 0; c < keyCountInRow; c++) {
                BaseStyle key = rowKeys[c];

                // Only the first key of the adjacent row is used for vertical gaps, so a row's gap
                // is measured at its first key.
                BaseStyle upKey = (r == 0) ? null : keys[r - 1][0];
                BaseStyle downKey;

                if (r == rowCount - 1) {
                    downKey = null;
                } else if (key.getHeight() > rowHeight) {
                    if (r == rowCount - 2) {
                        downKey = null;
                    } else {
                        downKey = keys[r + 2][0];
                    }
                } else {
                    downKey = keys[r + 1][0];
                }

                BaseStyle leftKey = (c == 0) ? null : rowKeys[c - 1];
                BaseStyle rightKey = (c == keyCountInRow - 1) ? null : rowKeys[c + 1];

                // Touch area extends halfway into the gap towards each neighbour
                double topEdge = key.getTop();
                double bottomEdge;
                double leftEdge = key.getLeft();
                double rightEdge;

                // Without a key above, topEdge stays at the key's own top, so the area reaches the
                // top of the page.
                if (upKey != null) {
                    topEdge = (topEdge - upKey.getTop() - upKey.getHeight()) / 2;
                }

                if (downKey != null) {
                    bottomEdge = (downKey.getTop() - key.getTop()
                            - key.getHeight()) / 2;
                } else {
                    // A key in the bottom row, or a tall key reaching it, has an area that extends
                    // to the bottom of the page.
                    bottomEdge = _height - key.getTop() - key.getHeight();
                }

                // Example: a key at left 40 whose left neighbour ends at 34 gets leftEdge
                // (40-34)/2 = 3, so its area starts at 37.
                if (leftKey != null) {
                    leftEdge = (leftEdge - leftKey.getLeft() - leftKey.getWidth()) / 2;
                }

                if (rightKey != null) {
                    rightEdge = (rightKey.getLeft() - key.getLeft()
                            - key.getWidth()) / 2;
                } else {
                    rightEdge = _width - key.getLeft() - key.getWidth();
                }

                double threshold = keyboardData.getKeyboardParams().getMaxTouchPadding();

                // Only the horizontal padding is capped by getMaxTouchPadding; the top and bottom
                // extensions are not capped.
                if (leftEdge > threshold) leftEdge = threshold;
                if (rightEdge > threshold) rightEdge = threshold;

                double minX = key.getLeft() - leftEdge;
                double maxX = key.getLeft() + key.getWidth() + rightEdge;
                double minY = key.getTop() - topEdge;
                double maxY = key.getTop() + key.getHeight() + bottomEdge;

                // The comparisons are strict, so a point exactly on the midpoint between two keys
                // matches neither of them.
                if (x > minX && x < maxX && y > minY && y < maxY) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Picks the label array from the key's type through KeyTypeOrdinalMap, indexed by type minus
     * one, and returns null for any other type or for an index outside the array; e.g. a NUMBER
     * key with label index 2 returns numberLabels[2].
     */
    public final String labelOf(AnimationStyle key) {
        int index = key.getLabelIndex();
        int type = key.getKeyType();

        switch (KeyTypeOrdinalMap.ordinalMap[type - 1]) {
            case 1:
            case 2:
                if (index >= 0 && index < textLabels.length) {
                    return textLabels[index];
                }
                break;
            case 3:
                if (index >= 0 && index < numberLabels.length) {
                    return numberLabels[index];
                }
                break;
            case 4:
                if (index >= 0 && index < symbolLabels.length) {
                    return symbolLabels[index];
                }
                break;
            default:
                break;
        }

        return null;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Restyles button keys of type match; for INDEXED_KEY, only those whose selected index equals
     * index. The image is always replaced, while a null color or typeface or a fontSize of 0
     * leaves that attribute unchanged.
     */
    public final void updateKeys(int match, int index, String image, Integer normalTextColor,
                                 Integer pressedTextColor, int fontSize, Typeface typeface) {
        for (int i = 0; i < charKeys.size(); i++) {
            KeyButtonStyle key = charKeys.get(i);

            if (key.getKeyType() == match &&
                    (match != InputConfig.INDEXED_KEY || key.getSelectedIndex() == index)) {
                key.setDefaultImage(image);

                if (normalTextColor != null) {
                    key.setNormalTextColor(normalTextColor);
                }

                if (pressedTextColor != null) {
                    key.setPressedTextColor(pressedTextColor);
                }

                if (fontSize != 0) {
                    key.setFontSize((double) fontSize);
                }

                if (typeface != null) {
                    key.setTypeface(typeface);
                }

                dirtyKeys.add(key);
            }
        }
    }

    /**
     * Selects keys as updateKeys does, but sets only the background colors; a null color leaves
     * that color unchanged, yet each selected key is still marked dirty.
     */
    public final void updateKeyValues(int match, Integer normalBackgroundColor,
                                      Integer pressedBackgroundColor, int index) {
        for (int i = 0; i < charKeys.size(); i++) {
            KeyButtonStyle key = charKeys.get(i);

            if (key.getKeyType() == match &&
                    (key.getKeyType() != InputConfig.INDEXED_KEY || key.getSelectedIndex() == index)) {

                if (normalBackgroundColor != null) {
                    key.setNormalBackgroundColor(normalBackgroundColor);
                }

                if (pressedBackgroundColor != null) {
                    key.setPressedBackgroundColor(pressedBackgroundColor);
                }

                dirtyKeys.add(key);
            }
        }
    }

    /**
     * Collects every key whose type equals keyType and marks each one dirty. With requireFixed
     * true, each non-fixed label key swaps its label index with a randomly drawn non-fixed match,
     * and both hashes are recomputed; otherwise, and for fixed keys, each key gets back its
     * original label index.
     */
    public final void randomizeCodes(int keyType, boolean requireFixed) {
        if (keys == null) return;

        ArrayList<BaseStyle> matches = new ArrayList<>();

        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                int candidateType = keys[i][j].getKeyType();
                if (candidateType == keyType) {
                    matches.add(keys[i][j]);
                    dirtyKeys.add(keys[i][j]);
                }
            }
        }

        for (int i = 0; i < matches.size(); i++) {
            BaseStyle item = matches.get(i);

            if (!(item instanceof AnimationStyle)) continue;

            if (requireFixed && !((AnimationStyle) item).isPositionFixed()) {
                // A new SecureRandom is made for each draw; the draw may land on the item itself,
                // which leaves that item unchanged.
                int ridx = new SecureRandom().nextInt(matches.size());
                AnimationStyle randomItem = (AnimationStyle) matches.get(ridx);

                // Keys with a fixed position are never swapped; pick again
                if (randomItem.isPositionFixed()) {
                    // Stepping i back makes the loop revisit the same item and draw again.
                    i--;
                    continue;
                }

                // A swap keeps the set of label indices among the matched keys intact, so no label
                // is lost or duplicated.
                int tmp = randomItem.getLabelIndex();
                randomItem.setLabelIndex(((AnimationStyle) item).getLabelIndex());
                ((AnimationStyle) item).setLabelIndex(tmp);
                randomItem.setLabelHash(hashKeyLabel(randomItem));
                ((AnimationStyle) item).setLabelHash(hashKeyLabel((AnimationStyle) item));
            } else {
                ((AnimationStyle) item).setLabelIndex(((AnimationStyle) item).getOriginalLabelIndex());
                ((AnimationStyle) item).setLabelHash(hashKeyLabel((AnimationStyle) item));
            }
        }
    }

    /**
     * Active maps to THEME_ALTERNATE and inactive to THEME_DEFAULT; if the key already has that
     * theme, the method returns without marking the key dirty.
     */
    public final void setKeyState(BaseStyle key, boolean active) {
        if (key == null) return;

        if ((key.getTheme() == Theme.THEME_ALTERNATE) && active) return;
        else if ((key.getTheme() == Theme.THEME_DEFAULT) && !active) return;

        key.setTheme(active ? Theme.THEME_ALTERNATE : Theme.THEME_DEFAULT);
        dirtyKeys.add(key);
    }

    /**
     * Copies label indices position by position from another layout's label keys and rehashes them
     * against this layout's own label arrays; if the two layouts have different numbers of label
     * keys, it does nothing.
     */
    public final void copyCodesFrom(KeyLayout other) {
        if (codeKeys.size() != other.codeKeys.size()) return;

        for (int i = 0; i < codeKeys.size(); i++) {
            codeKeys.get(i).setLabelIndex(other.codeKeys.get(i).getLabelIndex());
            codeKeys.get(i).setLabelHash(hashKeyLabel(codeKeys.get(i)));
        }
    }

    /**
     * Applies background colors to every button key except FIXED_STYLE_KEY ones; a null color is
     * skipped, but each of those keys is still marked dirty.
     */
    public final void updateAllKeys(Integer normalBackgroundColor, Integer pressedBackgroundColor) {
        for (int i = 0; i < charKeys.size(); i++) {
            KeyButtonStyle key = charKeys.get(i);

            if (key.getKeyType() != InputConfig.FIXED_STYLE_KEY) {
                if (normalBackgroundColor != null) {
                    key.setNormalBackgroundColor(normalBackgroundColor);
                }

                if (pressedBackgroundColor != null) {
                    key.setPressedBackgroundColor(pressedBackgroundColor);
                }

                dirtyKeys.add(key);
            }
        }
    }

    public final void setUppercase(boolean state) {
        uppercase = state;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final boolean isUppercase() {
        return uppercase;
    }

    public final boolean isShowBubble() {
        return showBubble;
    }

    public final boolean isSticky() {
        return sticky;
    }

    public final int getPageCode() {
        return pageCode;
    }

    /**
     * Refills the set with every key in the grid, so the next read reports the whole page; with no
     * grid the set is left as it is.
     */
    public final void resetDirty() {
        if (keys != null) {
            dirtyKeys.clear();
            for (int i = 0; i < keys.length; i++) {
                for (int j = 0; j < keys[i].length; j++) {
                    dirtyKeys.add(keys[i][j]);
                }
            }
        }
    }

    /**
     * Returns the live set rather than a copy, so any change a caller makes to it affects this
     * layout's tracking.
     */
    public final HashSet<BaseStyle> getDirtyKeys() {
        return dirtyKeys;
    }

    /**
     * Hash of a single space made by the same hasher, for comparison with the stored label hashes.
     */
    public final long getSpaceHash() {
        return hasher.hash(" ");
    }

    /**
     * True when the dirty set holds exactly as many entries as the declared row key counts add up
     * to, e.g. counts {10, 9, 7} need 26; with no layout data it returns true.
     */
    public final boolean isComplete() {
        if (keyboardData != null) {
            int expectedKeys = 0;

            for (int i = 0; i < keyboardData.getKeyboardParams().getRowKeyCounts().length; i++) {
                expectedKeys += keyboardData.getKeyboardParams().getRowKeyCounts()[i];
            }

            return expectedKeys == dirtyKeys.size();
        }

        return true;
    }

}
