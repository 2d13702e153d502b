/*
 * A Paint subclass that keeps canvas-2D style state apart from Paint's own fields: a color or
 * shader for fill and for stroke, a global alpha, font parts and a text baseline name. Setters
 * only record this state. toFillPaint, toStrokePaint and toImagePaint write it into the underlying
 * Paint and return the same object, so one instance switches modes and each call must come just
 * before the draw it serves. Font setters rebuild a Typeface at once, and getTextBaselineYOf moves
 * y for the chosen baseline. set and reset copy or restore both layers of state.
 */
package com.syvonix.lib.applet.canvas.ctx2d;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DrawPaint extends Paint {
    /**
     * When non-null, the fill shader wins over fillColor, and the fill alpha is then globalAlpha
     * alone.
     */
    private Shader fillShader;
    private int fillColor = Color.BLACK;
    private Shader strokeShader;
    private int strokeColor = Color.BLACK;
    /**
     * Meant as 0 to 255; it scales the color alpha of solid fills and strokes and replaces it for
     * shaders and images.
     */
    private int globalAlpha = 255;
    private String fontStyle = "normal";
    private String fontWeight = "normal";
    private String fontFamily = "sans-serif";
    /**
     * Rebuilt by every font setter, and written to the Paint only by toFillPaint and
     * toStrokePaint.
     */
    private Typeface currentFont;
    /**
     * Baseline name read by getTextBaselineYOf; "normal" and any unknown name leave y unchanged.
     */
    private String baseline;

    /**
     * Keeps fillColor; only setFillColor drops the shader again.
     */
    public final void setFillShader(@NotNull Shader style) {
        this.fillShader = style;
    }

    /**
     * Not clamped here: toImagePaint and shader modes use the value as given, and only alphaOf
     * clamps its result.
     */
    public final void setGlobalAlpha(int alpha) {
        this.globalAlpha = alpha;
    }

    /**
     * Clearing the shader lets the solid color take effect in the next toFillPaint.
     */
    public final void setFillColor(int color) {
        this.fillShader = null;
        this.fillColor = color;
    }

    public final void setStrokeShader(@NotNull Shader style) {
        this.strokeShader = style;
    }

    public final void setStrokeColor(int color) {
        this.strokeShader = null;
        this.strokeColor = color;
    }

    /**
     * Any style other than "italic" builds a non-italic face.
     */
    public final void setFontStyle(@NotNull String style) {
        this.fontStyle = style;
        this.currentFont = makeFont();
    }

    public final void setFontWeight(@NotNull String weight) {
        this.fontWeight = weight;
        this.currentFont = makeFont();
    }

    public final void setFontFamily(@NotNull String family) {
        this.fontFamily = family;
        this.currentFont = makeFont();
    }

    @NotNull
    public final DrawPaint toImagePaint() {
        // Keeps the color from an earlier mode but drops the shader and applies globalAlpha
        // unscaled, so images get only the global transparency.
        this.setStyle(Paint.Style.FILL_AND_STROKE);
        this.setShader((Shader) null);
        this.setAlpha(this.globalAlpha);
        return this;
    }

    private final Typeface makeFont() {
        // Reads fontWeight when makeFont runs, so it sees the weight set just before the call.
        DrawPaint.BoldWeightCheck boldCheck = new DrawPaint.BoldWeightCheck();

        // Unmatched family names fall through to the sans-serif default.
        Typeface typeface;
        // Cases test the name with equals after the hash match, since different strings can share
        // a hash code.
        switch (this.fontFamily.hashCode()) {
            case -1431958525:
                if (fontFamily.equals("monospace")) {
                    typeface = Typeface.MONOSPACE;
                    break;
                }
            case -1536685117:
                if (!fontFamily.equals("sans-serif")) {
                    typeface = Typeface.SANS_SERIF;
                    break;
                }
            case 109326717:
                if (fontFamily.equals("serif")) {
                    typeface = Typeface.SERIF;
                    break;
                }
            default:
                typeface = Typeface.SANS_SERIF;
        }

        Typeface font;
        // Style values follow the Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold italic;
        // italic with weight "bold" gives 3.
        if (Intrinsics.areEqual(this.fontStyle, "italic")) {
            font = Typeface.create(typeface, boldCheck.isBold() ? 3 : 2);
        } else {
            font = Typeface.create(typeface, boldCheck.isBold() ? 1 : 0);
        }

        return font;
    }

    private final class BoldWeightCheck {
        public final boolean isBold() {
            return Intrinsics.areEqual(fontWeight, "bold");
        }
    }

    public DrawPaint() {
        // These match the defaults that reset restores, so a changed default has to change in both
        // places.
        Typeface typeface = Typeface.DEFAULT;
        this.currentFont = typeface;
        this.baseline = "normal";
        this.setAntiAlias(true);
        this.setStrokeWidth(1.4F);
    }

    @NotNull
    public final DrawPaint toStrokePaint() {
        this.setStyle(Paint.Style.STROKE);
        this.setColor(this.strokeColor);
        this.setShader(this.strokeShader);
        this.setTypeface(this.currentFont);
        int alpha;
        // A shader has no single color alpha, so only globalAlpha applies; a solid color's own
        // alpha is scaled by it instead.
        if (this.strokeShader != null) {
            alpha = this.globalAlpha;
        } else {
            alpha = this.alphaOf(this.strokeColor);
        }

        this.setAlpha(alpha);
        return this;
    }

    @NotNull
    public final DrawPaint toFillPaint() {
        this.setStyle(Paint.Style.FILL);
        this.setColor(this.fillColor);
        this.setShader(this.fillShader);
        this.setTypeface(this.currentFont);
        int alpha;
        if (this.fillShader != null) {
            alpha = this.globalAlpha;
        } else {
            alpha = this.alphaOf(this.fillColor);
        }

        this.setAlpha(alpha);
        return this;
    }

    private final int alphaOf(int color) {
        // Scales the color alpha by globalAlpha/255 and rounds: global 128 with color alpha 128
        // gives 128/255*128 = 64.25, so 64, while 255 and 255 stay 255. The clamp holds the result
        // to 0..255 when globalAlpha is outside that range.
        return Math.min(255, Math.max(0, MathKt.roundToInt((float) this.globalAlpha / 255.0F * (float) Color.alpha(color))));
    }

    /**
     * Applies a CSS font shorthand such as "italic bold 16px serif": the style and weight words,
     * a px size, and the family as the last word; style and weight not named go back to normal.
     */
    public final void setFont(@NotNull String font) {
        // Splits the trimmed text on runs of whitespace; an empty string gives one empty part, so
        // only the reset of style and weight takes effect.
        String[] parts = font.trim().split("\\s+");
        this.fontStyle = "normal";
        this.fontWeight = "normal";
        for (String part : parts) {
            if (part.equals("italic") || part.equals("oblique")) {
                this.fontStyle = "italic";
            } else if (part.equals("bold")) {
                this.fontWeight = "bold";
            } else if (part.matches("\\d+(\\.\\d+)?px")) {
                this.setTextSize(Float.parseFloat(part.substring(0, part.length() - 2)));
            }
        }
        // A single word is never taken as the family, so setFont("16px") keeps the current family
        // and changes only the size.
        if (parts.length > 1) {
            this.fontFamily = parts[parts.length - 1];
        }
        this.currentFont = makeFont();
    }

    public final void setTextBaseline(@NotNull String baseline) {
        this.baseline = baseline;
    }

    /**
     * Text handed over by the canvas text functions: the CSS font shorthand, as setFont.
     */
    public final void applyText(@NotNull String text) {
        setFont(text);
    }

    /**
     * The font style word ("italic", "normal") handed over as text, as setFontStyle.
     */
    public final void applyAltText(@NotNull String text) {
        setFontStyle(text);
    }

    /**
     * Stores the text baseline name; nothing is drawn, it only moves y when text is drawn.
     */
    public final void setText(@NotNull String text) {
        setTextBaseline(text);
    }

    @Override
    public void set(@Nullable Paint src) {
        // Paint fields are copied first; the canvas fields follow only from another DrawPaint, and
        // a plain Paint source leaves them as they were.
        super.set(src);
        if (src != null && src instanceof DrawPaint) {
            DrawPaint paint = (DrawPaint) src;
            this.fillShader = paint.fillShader;
            this.fillColor = paint.fillColor;
            this.strokeShader = paint.strokeShader;
            this.strokeColor = paint.strokeColor;
            this.globalAlpha = paint.globalAlpha;
            this.fontStyle = paint.fontStyle;
            this.fontWeight = paint.fontWeight;
            this.fontFamily = paint.fontFamily;
            this.currentFont = paint.currentFont;
            this.baseline = paint.baseline;
        }

    }

    // Moves y from the requested text baseline to the alphabetic baseline the canvas draws on.
    public final float getTextBaselineYOf(float baselineY) {
        FinAppTrace.d("MyPaint", "getTextBaselineYOf(leading=" + this.getFontMetrics().leading + ", top=" + this.getFontMetrics().top + ", ascent=" + this.getFontMetrics().ascent + ", descent=" + this.getFontMetrics().descent + ", bottom=" + this.getFontMetrics().bottom + ") ");

        String baselineName = this.baseline;
        float offset;
        // Ascent is negative and descent positive, so subtracting moves y. With ascent -12 and
        // descent 4, "top" or "hanging" turns y 10 into 22, "bottom" or "ideographic" turns it
        // into 6, and "middle", with offset (-12+4)/2 = -4, turns it into 14.
        switch (baselineName.hashCode()) {
            case -1383228885:
                if (baselineName.equals("bottom")) {
                    offset = this.getFontMetrics().descent;
                } else {
                    return baselineY;
                }
                break;
            case 115029:
                if (baselineName.equals("top")) {
                    offset = this.getFontMetrics().ascent;
                } else {
                    return baselineY;
                }
                break;
            case 692890160:
                if (baselineName.equals("hanging")) {
                    offset = this.getFontMetrics().ascent;
                } else {
                    return baselineY;
                }
                break;
            case -1210506547:
                if (baselineName.equals("alphabetic")) {
                    return baselineY;
                }
                return baselineY;
            case 416642115:
                if (baselineName.equals("ideographic")) {
                    offset = this.getFontMetrics().descent;
                } else {
                    return baselineY;
                }
                break;
            case -1074341483:
                if (baselineName.equals("middle")) {
                    offset = (this.getFontMetrics().ascent + this.getFontMetrics().descent) / 2;
                } else {
                    return baselineY;
                }
                break;
            default:
                return baselineY;
        }

        baselineY -= offset;
        return baselineY;
    }

    @Override
    public void reset() {
        // super.reset returns Paint to its plain defaults, so anti-aliasing and the 1.4 stroke
        // width are set again along with every canvas field.
        super.reset();
        this.setAntiAlias(true);
        this.setStrokeWidth(1.4F);
        this.fillShader = null;
        this.fillColor = Color.BLACK;
        this.globalAlpha = 255;
        this.strokeShader = null;
        this.strokeColor = Color.BLACK;
        this.fontStyle = "normal";
        this.fontWeight = "normal";
        this.fontFamily = "sans-serif";
        Typeface typeface = Typeface.DEFAULT;
        this.currentFont = typeface;
        this.baseline = "normal";
    }

    static {
        new DrawPaint.Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
