package com.xiaomi.jr.guard.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a gesture pattern by touch.
 */
public class LockPatternView extends View {

    /**
     * Cells are shared instances, one per grid position, built once. Cell.of never creates a new
     * one, so identity equality is enough.
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Throws for any row or column outside 0 to 2.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("cell out of the 3x3 grid: " + row + "," + column);
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct,
        Animate,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Holds the cells in the order they were touched. drawn mirrors it, so each cell is taken at
     * most once per pattern.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        listener = onPatternListener;
    }

    /** In stealth mode the drawn path isn't shown. */
    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /** Shows the drawn pattern as wrong, even in stealth mode. */
    public void showError() {
        displayMode = DisplayMode.Wrong;
        invalidate();
    }

    /**
     * Returns an unmodifiable copy, so listeners can't change the view's own list.
     */
    public List<Cell> getPattern() {
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    /**
     * Also puts the display mode back to Correct, which clears an error colour.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Center of the row or column at index, in a size split into thirds. For size 900, index 1
     * gives 450.
     */
    private float cellCenter(int index, int size) {
        return size / 3f * (index + 0.5f);
    }

    /** The cell under (x, y), or null outside the dots' hit circles. */
    Cell hitCell(float x, float y) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns null before layout, when the view has no size yet.
        if (width <= 0 || height <= 0) {
            return null;
        }
        float px = x - getPaddingLeft();
        float py = y - getPaddingTop();
        // The cast truncates toward zero, so a point slightly left of or above the grid still maps
        // to index 0. The radius test below then rejects it.
        int column = (int) (px * 3 / width);
        int row = (int) (py * 3 / height);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // A touch counts only within 35% of a third from the center. For a 900-pixel grid that is
        // 105 pixels around a center at 150, 450 or 750.
        float radius = Math.min(width, height) / 3f * 0.35f;
        float dx = px - cellCenter(column, width);
        float dy = py - cellCenter(row, height);
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        // Ignores misses (null) and cells already in the pattern.
        if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            // A new touch always starts a fresh pattern. Listeners see cleared before start, and
            // the touch-down point may already pick a cell.
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(hitCell(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(hitCell(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // Listeners get onPatternDetected only for a pattern of at least one cell. A touch
                // that hit no dot is dropped.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            // Other actions, such as a second finger, are not consumed and don't redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // An error is shown even in stealth mode.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x82, 0xFF);
        // Dots are drawn at 12% of a third of the shorter side. The hit radius is larger, at 35%.
        float radius = Math.min(width, height) / 3f * 0.12f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(showPath && drawn[row][column] ? color : Color.GRAY);
                canvas.drawCircle(getPaddingLeft() + cellCenter(column, width),
                        getPaddingTop() + cellCenter(row, height), radius, dotPaint);
            }
        }
        if (!showPath || pattern.isEmpty()) {
            return;
        }
        pathPaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(getPaddingLeft() + cellCenter(from.getColumn(), width), getPaddingTop() + cellCenter(from.getRow(), height),
                    getPaddingLeft() + cellCenter(to.getColumn(), width), getPaddingTop() + cellCenter(to.getRow(), height), pathPaint);
        }
        // While the finger is down, a line also runs from the last cell to the touch point.
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(getPaddingLeft() + cellCenter(last.getColumn(), width), getPaddingTop() + cellCenter(last.getRow(), height),
                    touchX, touchY, pathPaint);
        }
    }
}
