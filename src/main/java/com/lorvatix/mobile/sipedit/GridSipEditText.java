/*
 * Public grid-style secure field. Each constructor runs the base's grid setup right after the
 * superclass constructor, and the overrides below only delegate to GridEditTextBase, raising its
 * protected getters and setters to public. The two static methods report 10 and 5, the same range
 * the base checks when it lays out cells, falling back to 6 cells when the count is outside it.
 */
package com.lorvatix.mobile.sipedit;

import com.lorvatix.mobile.sipedit.touch.GridEditTextBase;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 带有网格输入风格的安全输入框
 */
public class GridSipEditText extends GridEditTextBase {

    /**
     * 引用超类的构造方法
     *
     * @param context context
     */
    public GridSipEditText(Context context) {
        super(context);
        // Must run after super(...). The setup allocates the paint, bounds and cell array and caps
        // input length at the grid count, and a non-null paint is what switches the base into grid
        // drawing.
        disableSoftInputOnFocus();
    }

    /**
     * 引用超类的构造方法
     *
     * @param context context
     * @param attrs   attr set
     */
    public GridSipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableSoftInputOnFocus();
    }

    /**
     * 引用超类的构造方法
     *
     * @param context      context
     * @param attrs        attr set
     * @param defStyleAttr style attr
     */
    public GridSipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableSoftInputOnFocus();
    }

    /**
     * 获取网格输入风格的安全输入框的最大网格数量
     *
     * @return 最大网格数量, 值为10
     */
    public static int getMaxGridNumber() {
        return 10;
    }

    /**
     * 获取网格输入风格的安全输入框的最小网格数量
     *
     * @return 最小网格数量, 值为5
     */
    public static int getMinGridNumber() {
        return 5;
    }
    @Override
    public int getGridNumber() {
        return super.getGridNumber();
    }
    @Override
    public boolean isInputFull() {
        // Answers from the base, which returns isKeyboardShown() rather than counting filled
        // cells.
        return super.isInputFull();
    }
    @Override
    public void setEncryptShowedCharacter(String encryptShowedCharacter) {
        super.setEncryptShowedCharacter(encryptShowedCharacter);
    }
    @Override
    public void setGridColor(int gridColor) {
        super.setGridColor(gridColor);
    }
    @Override
    public void setGridNumber(int gridNumber) {
        // The base stores the value without a range check and reruns its setup.
        super.setGridNumber(gridNumber);
    }
    @Override
    public void setGridRimWidth(int gridRimWidth) {
        super.setGridRimWidth(gridRimWidth);
    }
    @Override
    public void setNodeColor(int nodeColor) {
        super.setNodeColor(nodeColor);
    }
    @Override
    public void setRoundCornerXY(int roundCornerX, int roundCornerY) {
        super.setRoundCornerXY(roundCornerX, roundCornerY);
    }
    @Override
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
    }
}
