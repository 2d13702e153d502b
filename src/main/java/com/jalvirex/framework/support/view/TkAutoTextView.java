/*
 * Draws one line of text on a plain View and, when auto-fit is on, shrinks the font so the text
 * fits between the left and right padding. The constructor reads padding and tk_ attributes, then
 * init builds the shared Paint. onLayout caches the measured size in viewWidth and viewHeight.
 * Each onDraw calls autoFit, which resets the paint to mTextSize and scales it down if needed,
 * then chanageXY, which places the text by gravity from the resulting width and font metrics.
 * Setters mostly change fields and invalidate, so visible changes take effect on the next draw.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.jalvirex.framework.support.R;

/**
 * <pre>
 * desc:支持自适应字体大小的文本控件
 */
public class TkAutoTextView extends View
{
    /**
     * The constructor reads this array by index, so indices 0 to 4 follow this order;
     * obtainStyledAttributes also expects the array sorted by attribute id.
     */
    private static final int[] ANDROID_ATTRS =
    {//
    android.R.attr.padding,//
            android.R.attr.paddingLeft, android.R.attr.paddingTop,//
            android.R.attr.paddingRight, android.R.attr.paddingBottom //
    };

    /**
     * Unscaled size in pixels; the 16 held here is treated as dp when the constructor builds its
     * default.
     */
    private float mTextSize = 16f;

    /**
     * Protected, and the skin subclass assigns it directly; autoFit copies it into the paint on
     * every draw.
     */
    protected int mTextColor;

    private String mText = "";

    private Paint mPaint;

    /**
     * Filled in onLayout from the measured width, and zero until the first layout.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Horizontal centre of the text rather than its left edge, because the paint uses
     * Paint.Align.CENTER.
     */
    private float textCenterX;

    private float textBaselineY;

    /**
     * Shared bounds buffer: init fills it for a sample string and autoFit overwrites it with the
     * current text's bounds. onMeasure reads whichever was stored last.
     */
    private Rect mTextBound;

    private Paint.FontMetrics mFontMetrics;

    private int textGravity;

    private int textStyle;

    private boolean mIsTextBold;

    private boolean isAutoTextSupport;

    public TkAutoTextView(Context context) {
        this(context, null);
    }

    public TkAutoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TkAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);

        // default padding
        int padding = a.getDimensionPixelSize(0, 0);

        int paddingLeft = a.getDimensionPixelSize(1, 0);
        // A side set explicitly to 0 cannot be told apart from an unset one, so it also takes the
        // general padding.
        if (paddingLeft == 0)
            paddingLeft = padding;

        int paddingTop = a.getDimensionPixelSize(2, 0);
        if (paddingTop == 0)
            paddingTop = padding;

        int paddingRight = a.getDimensionPixelSize(3, 0);
        if (paddingRight == 0)
            paddingRight = padding;

        int paddingBottom = a.getDimensionPixelSize(4, 0);
        if (paddingBottom == 0)
            paddingBottom = padding;
        a.recycle();

        // autoFit and chanageXY read this padding back through the getPadding methods.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // get attr
        TypedArray ta_ = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TkAutoTextView, defStyleAttr, 0);
        this.isAutoTextSupport = ta_.getBoolean(R.styleable.TkAutoTextView_tk_autoTextSupport, true);
        // This is null when tk_text is absent, and onDraw then draws nothing.
        this.mText = ta_.getString(R.styleable.TkAutoTextView_tk_text);
        this.mTextColor = ta_.getColor(R.styleable.TkAutoTextView_tk_textColor, 0xFF888888);
        // The default is 16 dp converted to pixels, and getDimensionPixelSize rounds the attribute
        // to whole pixels.
        this.mTextSize = ta_.getDimensionPixelSize(R.styleable.TkAutoTextView_tk_textSize, (int) applyDimension(mTextSize));
        // Gravity.LEFT is the default; any value that chanageXY has no case for falls to the
        // default branch and is centred both ways.
        this.textGravity = ta_.getInt(R.styleable.TkAutoTextView_tk_gravity, Gravity.LEFT);
        this.textStyle = ta_.getInt(R.styleable.TkAutoTextView_tk_textStyle, 0);
        ta_.recycle();

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The 1.5 factor only affects the sample bounds measured below, which onMeasure uses
        // before the first draw. autoFit resets the size to mTextSize before every draw.
        mPaint.setTextSize(mTextSize * 1.5f);
        mPaint.setColor(mTextColor);
        // This runs after the paint exists, because setTextStyle writes fake-bold into mPaint.
        this.setTextStyle(this.textStyle);
        mTextBound = new Rect();
        // Bounds of a four-character CJK sample give onMeasure a width and height before any text
        // has been drawn.
        mPaint.getTextBounds("中文字体", 0, 4, mTextBound);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public final String getText() {
        return mText;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null)
        {
            // Fitting must come first, because chanageXY reads the width and font metrics that
            // autoFit leaves behind.
            float textWidth = autoFit();
            chanageXY(textWidth);
            canvas.drawText(mText, textCenterX, textBaselineY, mPaint);
        }
    }

    private float autoFit() {
        // Starting from mTextSize each time stops repeated draws from shrinking the font further
        // and further.
        mPaint.setTextSize(this.mTextSize); // 设置画笔字体大小,恢复原来大小
        mPaint.setColor(mTextColor);
        this.mFontMetrics = mPaint.getFontMetrics();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBound); // 获取字体边框,用于后面计算文字宽度,达到居中效果
        float textWidth = mPaint.measureText(mText); // 获取字体宽度
        if (this.isAutoTextSupport) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            float maxTextWidth = viewWidth - paddingLeft - paddingRight;
            if (textWidth >
                maxTextWidth)
            {
                // For example, with viewWidth 200 and padding 10 on each side, maxTextWidth is
                // 180. A 240-pixel text at size 48 gives scale 0.75 and size 36, about 180 pixels
                // wide. Text that already fits stays at mTextSize and is never enlarged.
                float scale = maxTextWidth / textWidth; // 缩放比例
                float textSize = this.mTextSize * scale; // 计算缩放后文字大小
                mPaint.setTextSize(textSize); // 设置画笔字体大小
                this.mFontMetrics = mPaint.getFontMetrics();
                mPaint.getTextBounds(mText, 0, mText.length(), mTextBound); // 重新计算文字宽度,后面居中使用
                textWidth = mPaint.measureText(mText); // 获取字体宽度
            }
        }
        return textWidth;
    }

    private void chanageXY(float textWidth) {
        // The vertical-centre baseline is half the view height plus half the ascent-to-descent
        // span, minus bottom. With viewHeight 100, ascent -30, descent 8 and bottom 9, this gives
        // 50 + 19 - 9 = 60.
        float fontHeight = this.viewHeight / 2.0f + (this.mFontMetrics.descent - this.mFontMetrics.ascent) / 2.0f - this.mFontMetrics.bottom; // 计算文字基线
        switch (this.textGravity)
        {
            case Gravity.TOP:
                // A baseline of -ascent puts the top of the glyphs at y 0; TOP alone still aligns
                // the text to the left padding.
                this.textBaselineY = -this.mFontMetrics.ascent;
                this.textCenterX = (textWidth / 2) + getPaddingLeft();
                break;
            case Gravity.LEFT:
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER_VERTICAL | Gravity.LEFT:
                this.textBaselineY = fontHeight;
                // Because the text is drawn centred, placing the centre half the width past the
                // left padding puts its left edge on the padding.
                this.textCenterX = (textWidth / 2) + getPaddingLeft();
                break;
            case Gravity.TOP | Gravity.LEFT:
                this.textBaselineY = -this.mFontMetrics.ascent;
                this.textCenterX = (textWidth / 2) + getPaddingLeft();
                break;
            case Gravity.RIGHT:
            case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
                this.textBaselineY = fontHeight;
                // Mirror of the left case: the right edge of the text sits on the right padding.
                this.textCenterX = this.viewWidth - (textWidth / 2) - getPaddingRight();
                break;
            case Gravity.TOP | Gravity.RIGHT:
                this.textBaselineY = -this.mFontMetrics.ascent;
                this.textCenterX = this.viewWidth - (textWidth / 2) - getPaddingRight();
                break;
            case Gravity.BOTTOM:
                // Subtracting bottom keeps the lowest descenders above the view's bottom edge.
                this.textBaselineY = this.viewHeight - this.mFontMetrics.bottom;
                this.textCenterX = (textWidth / 2) + getPaddingLeft();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                this.textBaselineY = this.viewHeight - this.mFontMetrics.bottom;
                this.textCenterX = (textWidth / 2) + getPaddingLeft();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                this.textBaselineY = this.viewHeight - this.mFontMetrics.bottom;
                this.textCenterX = this.viewWidth - (textWidth / 2) - getPaddingRight();
                break;
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.CENTER_HORIZONTAL | Gravity.TOP:
                this.textBaselineY = -this.mFontMetrics.ascent;
                // Horizontal centring uses the full view width and does not look at padding.
                this.textCenterX = (this.viewWidth / 2.0f);
                break;
            case Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM:
                this.textBaselineY = this.viewHeight - this.mFontMetrics.bottom;
                this.textCenterX = (this.viewWidth / 2.0f);
                break;
            default:
                this.textBaselineY = fontHeight;
                this.textCenterX = (this.viewWidth / 2.0f);
                break;
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is cached for the next draw, since the fit width and every gravity position
        // derive from these two values.
        viewWidth = this.getMeasuredWidth(); // 获取宽度和高度
        viewHeight = this.getMeasuredHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST and UNSPECIFIED, the width is padding plus the stored bound width; the
        // spec size is kept only in EXACTLY mode.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            float wordWidth = mTextBound.width();
            widthSize = (int) (getPaddingLeft() + wordWidth + getPaddingRight());
        }

        if (heightMode != MeasureSpec.EXACTLY)
        {
            // Height follows the same rule, using the bound height plus top and bottom padding.
            float wordHeight = mTextBound.height();
            heightSize = (int) (getPaddingTop() + wordHeight + getPaddingBottom());
        }

        setMeasuredDimension(widthSize, heightSize);

    }

    public void setGravity(int newGravity) {
        this.textGravity = newGravity;
        // A redraw is enough, because chanageXY recomputes the position in every onDraw.
        invalidate();
    }

    public final void setText(int strId) {
        setText(this.getContext().getResources().getText(strId).toString());
    }

    public final void setTextBold(boolean bold) {
        this.mIsTextBold = bold;
        // Fake-bold goes onto the paint at once, and autoFit never resets it, so it lasts across
        // draws.
        this.mPaint.setFakeBoldText(bold);
        invalidate();
    }

    public final void setTextColor(int text_color) {
        this.mTextColor = text_color;
        // The paint is not touched here; autoFit copies mTextColor into it at the next draw.
        invalidate();
    }

    public final void setTextSize(float text_size) {
        // The comparison is with the paint's current size, which can differ from mTextSize after
        // autoFit has shrunk it.
        if (text_size != this.mPaint.getTextSize())
        {
            this.mTextSize = text_size;// 设置字体大小
            this.mPaint.setTextSize(this.mTextSize);
            // Besides redrawing, a change of size asks for a new measure pass.
            requestLayout();
            invalidate();
        }
    }

    public final void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        // Converts the size from the given TypedValue unit to pixels before calling the pixel
        // setter; for example, 12 sp at a scaled density of 2 becomes 24.
        this.setTextSize(TypedValue.applyDimension(unit, size,
                r.getDisplayMetrics()));
    }

    public final void setTextStyle(int style) {
        // Values 1 and 3 turn bold on, 2 keeps the current bold state, and any other value turns
        // it off. The result is applied to the paint as fake-bold.
        switch (style)
        {
            case 1:
            case 3:
                this.mIsTextBold = true;
                break;
            case 2:
                // 保持当前粗体状态
                break;
            default:
                this.mIsTextBold = false;
                break;
        }
        this.mPaint.setFakeBoldText(this.mIsTextBold);
    }

    public final void setText(String text) {
        this.mText = text;
        invalidate();
    }

    private float applyDimension(float v) {
        Context context = getContext();
        Resources res;
        if (context == null)
            res = Resources.getSystem();
        else
            res = context.getResources();

        // Converts dp to pixels, so 16 dp at density 2.0 gives 32.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, res.getDisplayMetrics());
    }
}
