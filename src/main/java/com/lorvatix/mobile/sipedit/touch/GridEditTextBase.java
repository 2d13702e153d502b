/*
 * Draws a secure input field as a row of rounded cells with one entered character centred in each.
 * disableSoftInputOnFocus must run before grid behaviour takes effect: it allocates the paint,
 * bounds and cell array. A non-null paint, tested by createTopBar, switches onDraw, onPreDraw,
 * clear, onRestoreInstanceState and setPasswordMaxLength into their grid branches. While drawing,
 * hideSoftInput derives the cell size from the measured view, onDraw records each cell rectangle
 * into cellRects, and drawCharacters reads those rectangles back to place characters.
 */
package com.lorvatix.mobile.sipedit.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import com.lorvatix.mobile.sipedit.EditUtils;

/**
 * 带有网格输入风格的安全输入框
 */
public class GridEditTextBase extends SipEditText {

  /**
   * Expected to lie in [5, 10]; hideSoftInput resets it to 6 when outside and resizes the cell
   * array to match.
   */
  private int gridNumber = 6;

  /**
   * 引用超类的构造方法
   *
   * @param context context
   */
  public GridEditTextBase(Context context) {
    super(context);
  }

  /**
   * 引用超类的构造方法
   *
   * @param context     context
   * @param attrs       attr set
   */
  public GridEditTextBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 引用超类的构造方法
   *
   * @param context      context
   * @param attrs        attr set
   * @param defStyleAttr style attr
   */
  public GridEditTextBase(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 获取网格输入风格的安全输入框的网格数量
   *
   * @return 网格数量
   */
  protected int getGridNumber() {
    return gridNumber;
  }

  /**
   * 初始化网格输入风格的安全输入框
   */
  protected final void disableSoftInputOnFocus() {
    // Removes the background and rebuilds drawing state sized to the current grid count. Calling
    // it again, as setGridNumber does, replaces the cell array.
    setBackgroundDrawable(null);
    paint = new Paint();
    gridBounds = new RectF();
    cellRects = new Rect[gridNumber];
    // Calls the superclass directly so the input length is capped at the number of cells.
    super.setPasswordMaxLength(gridNumber);
    // Changes configuration held by the getInstance() object, not just this view.
    SipEditConfig.getInstance().setEnabled(false);
  }

  protected boolean isInputFull() {
    return isKeyboardShown();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (createTopBar()) {
      measuredWidth = getMeasuredWidth();
      measuredHeight = getMeasuredHeight();
      // A zero dimension means layout has not happened yet, so nothing is drawn on this pass.
      boolean measured = measuredWidth != 0 && measuredHeight != 0;

      if (measured) {
        // Cell size is recomputed only while the field is empty.
        if (getText().length() <= 0) {
          hideSoftInput();
          clear();
        }
      } else {
        return;
      }

      // Until hideSoftInput has set cellWidth, the grid outline and cell rectangles are skipped.
      if (cellWidth == 0 || gridHeight == 0) {
      } else {
        int left;
        Rect r;
        paint.setColor(gridColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // draw grid
        paint.setStrokeWidth(gridRimWidth);
        paint.setAntiAlias(true);
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);

        gridBounds.left = gridRimWidth;
        gridBounds.top = gridRimWidth;
        gridBounds.right = measuredWidth - gridRimWidth;
        gridBounds.bottom = measuredHeight - gridRimWidth;
        canvas.drawRoundRect(gridBounds, roundCornerX, roundCornerY, paint);
        for (int i = 0; i < gridNumber; i++) {
          // Cell i starts at rim + i * cellWidth. With rim 3 and cellWidth 50, cell 1 starts at 53
          // and gets a divider line there. Cell 0 relies on the outline's left edge instead.
          left = gridRimWidth + i * cellWidth;
          if(i > 0) {
            canvas.drawLine(left, gridRimWidth, left, measuredHeight - gridRimWidth, paint);
          }

          // Narrowed by half the rim on each side, so cell 1 spans x 54 to 101, from (int) 54.5
          // and (int) 101.5.
          r = new Rect((int) (left + gridRimWidth * 0.5f), gridRimWidth, (int) (left + cellWidth - gridRimWidth * 0.5f),
            measuredHeight - gridRimWidth);
          cellRects[i] = r;
        }
      }

      // draw characters
      paint.setTextSize(EditUtils.dipToPx(getContext(), textSize));
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setColor(nodeColor);
      paint.setStyle(Paint.Style.FILL);
      // Characters are drawn only when the input fits the cells, because drawCharacters indexes
      // cellRects by character position.
      if (getInputLength() <= gridNumber && getText().length() > 0)
        drawCharacters(canvas);
    } else {
      super.onDraw(canvas);
    }
  }

  private void drawCharacters(Canvas canvas) {
    String s = getText().toString();
    for (int i = 0; i < s.length(); i++) {
      Rect r = cellRects[i];
      String cc = String.valueOf(s.charAt(i));
      // Only the masking bullet is swapped for the configured display string; other characters are
      // drawn as they are.
      if (cc.equals("•"))
        cc = encryptShowedCharacter;
      Paint.FontMetrics fm = paint.getFontMetrics();
      // Centres text vertically. fm.top is negative, so centerY 50, top -30 and bottom 8 give a
      // baseline of 50 + 15 - 4 = 61.
      int baseline = (int) ((r.centerY() - fm.top / 2) - fm.bottom / 2);
      canvas.drawText(cc, r.centerX(), baseline, paint);
    }
  }

  /**
   * 网格画笔是否已初始化
   *
   * @return 已初始化时返回true
   */
  private boolean createTopBar() {
    return paint != null;
  }

  // 校正网格数量并按控件尺寸计算单个网格的宽高
  private void hideSoftInput() {
    if(gridNumber < 5 || gridNumber > 10) {
      gridNumber = 6;
      cellRects = new Rect[gridNumber];
    }

    // Integer division leaves the remainder after the last cell. For example, width 303, rim 3 and
    // six cells give (303 - 3) / 6 = 50.
    cellWidth = (measuredWidth - gridRimWidth) / gridNumber;
    gridHeight = measuredHeight;
  }

  @Override
  public boolean onPreDraw() {
    // In grid mode the pre-draw pass always proceeds, and the superclass logic is skipped.
    if (createTopBar())
      return true;
    else
      return super.onPreDraw();
  }

  @Override
  public void clear() {
    // An empty field returns here, so no redraw is requested.
    if (getInputLength() == 0)
      return;

    super.clear();
    boolean drawNow = createTopBar();
    if (drawNow) {
      invalidate();
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // In grid mode the restored view recomputes its cell size and then calls clear() on the
    // restored input.
    super.onRestoreInstanceState(state);
    boolean drawNow = createTopBar();
    if (drawNow) {
      hideSoftInput();
      clear();
    }
  }

  /**
   * 设置加密字符在网格中显示的字符串
   *
   * @param encryptShowedCharacter 加密字符在网格中显示的字符串
   */
  protected void setEncryptShowedCharacter(String encryptShowedCharacter) {
    this.encryptShowedCharacter = encryptShowedCharacter;
    invalidate();
  }

  /**
   * 设置网格颜色
   *
   * @param color 颜色值
   */
  protected void setGridColor(int color) {
    gridColor = color;
    invalidate();
  }

  /**
   * 设置网格数量,范围为[5, 10]
   *
   * @param gridNumber 网格数量
   */
  protected void setGridNumber(int gridNumber) {
    // Rerunning setup reallocates the paint and cell array and resets the length cap to the new
    // count.
    this.gridNumber = gridNumber;
    disableSoftInputOnFocus();
  }

  /**
   * 设置网格宽度
   *
   * @param gridRimWidth 网格宽度
   */
  protected void setGridRimWidth(int gridRimWidth) {
    this.gridRimWidth = gridRimWidth;
    invalidate();
  }

  /**
   * 设置字符颜色
   *
   * @param nodeColor 颜色值
   */
  protected void setNodeColor(int nodeColor) {
    this.nodeColor = nodeColor;
    invalidate();
  }

  @Override
  public void setPasswordMaxLength(int maxLength) {
    // In grid mode the argument is ignored and the cap always equals the grid count.
    if (createTopBar()) {
      super.setPasswordMaxLength(getGridNumber());
    } else {
      super.setPasswordMaxLength(maxLength);
    }
  }

  /**
   * 设置网格圆角的x,y方向半径
   *
   * @param x 网格圆角的x方向半径
   * @param y 网格圆角的y方向半径
   */
  protected void setRoundCornerXY(int x, int y) {
    this.roundCornerX = x;
    this.roundCornerY = y;
    invalidate();
  }

  /**
   * 设置字符大小
   *
   * @param textSize 字符大小,单位dp
   */
  protected void setTextSize(int textSize) {
    this.textSize = textSize;
    invalidate();
  }

  /**
   * Null until disableSoftInputOnFocus runs. A non-null value marks grid mode.
   */
  private Paint paint;

  private RectF gridBounds;

  private Rect[] cellRects;

  private int measuredWidth;
  private int measuredHeight;
  private int cellWidth;
  private int gridHeight;

  /**
   * Given in dp and converted to pixels on each draw.
   */
  private int textSize = 30;
  private int gridColor = 0xFF000000;
  private int nodeColor = 0xFF000000;
  private int gridRimWidth = 3;
  private int roundCornerX = 0;
  private int roundCornerY = 0;
  private String encryptShowedCharacter = "•";

}
