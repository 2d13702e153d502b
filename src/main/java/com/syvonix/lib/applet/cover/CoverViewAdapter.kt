/*
 * Renders a cover's text label in one TextView placed inside the cover's content frame. addContent
 * must run before onCoverParamsChanged, because the latter casts the TextView's layout params to
 * FrameLayout params. On each params change, the label's text, wrapping, ellipsis, size, letter
 * spacing, alignment, color and weight are copied onto the view. Then setLineHeight adds line
 * spacing to reach the requested line height, capped by getMaxLineHeight so the lines fit within
 * the cover's height.
 */
package com.syvonix.lib.applet.cover

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.ext.display.getTextLineCount
import com.syvonix.lib.applet.ext.display.orDefault
import com.syvonix.lib.applet.ext.display.orZero
import com.syvonix.lib.applet.ext.display.toPx
import com.syvonix.lib.applet.page.components.coverview.model.CoverParams
import com.syvonix.lib.applet.utils.ColorUtils

internal class CoverViewAdapter(context: Context, iCover: ICover<CoverViewAdapter>, coverView: FrameLayout) :
    CoverAdapter(context, iCover, coverView) {

    private val textView: TextView by lazy {
        TextView(context).apply {
            maxLines = 1
        }
    }

    /**
     * Returns the tallest line height at which the wrapped text fits the cover: the height minus
     * vertical padding, divided by the line count measured at the cover width. For example, a
     * height of 100px with no padding and two lines gives 50. It returns null, meaning no cap,
     * when position is missing, either size is under 1px, no lines are measured, or the result is
     * negative.
     */
    private fun getMaxLineHeight(): Int? {
        val position = iCover.coverParams.position ?: return null
        val width = position.width.orZero().toPx(density)
        val height = position.height.orZero().toPx(density)
        if (width < 1 || height < 1) {
            return null
        }
        val paddingTop: Int = textView.paddingTop
        val paddingBottom: Int = textView.paddingBottom
        val lineCount = textView.getTextLineCount(width)
        FinAppTrace.d(TAG, "getMaxLineHeight lineCount: $lineCount")
        if (lineCount < 1) {
            return null
        }
        val font = (height - paddingTop - paddingBottom) / lineCount
        if (font < 0) {
            return null
        }
        return font
    }

    override fun addContent(contentView: FrameLayout) {
        contentView.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCoverParamsChanged(coverParams: CoverParams) {
        textView.includeFontPadding = false

        // Every setting below reads iCover.coverParams, and with no label the view keeps its
        // current state.
        iCover.coverParams.label?.let { label ->
            textView.text = label.content.orEmpty()
            if ("nowrap" == label.whiteSpace) {
                textView.isSingleLine = true
                textView.maxLines = 1
            } else {
                textView.isSingleLine = false
                textView.maxLines = Int.MAX_VALUE
            }

            if ("ellipsis" == label.lineBreak) {
                textView.ellipsize = TextUtils.TruncateAt.END
            } else {
                textView.ellipsize = null
            }

            val fontSize = label.fontSize.orZero().toFloat()
            textView.textSize = fontSize

            // letterSpacing is measured in ems, so the pixel value is divided by the text size in
            // pixels, and the size check avoids dividing by zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && textView.textSize > 0) {
                textView.letterSpacing = label.letterSpacing.orZero().toFloat() / textView.textSize
            }

            val textGravity = getTextGravity(label.textAlign)
            textView.gravity = textGravity
            // The gravity is applied both to the text inside the view and to the view within its
            // frame.
            val lp = textView.layoutParams as FrameLayout.LayoutParams
            lp.gravity = textGravity
            textView.setTextColor(ColorUtils.parseColor(label.color)) //设置字体色
            textView.typeface = if ("bold" == label.fontWeight) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            }
            setLineHeight(label.lineHeight)
        }
    }

    private fun getTextGravity(textAlign: String?): Int {
        return when (textAlign) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.END
            else -> Gravity.START
        }
    }

    private fun setLineHeight(lineHeight: Double?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setFallbackLineSpacing(false)
        }

        val spacingExtra = textView.lineSpacingExtra
        val lineSpacingMultiplier = textView.lineSpacingMultiplier
        val fontHeight: Int = textView.paint.getFontMetricsInt(null)
        // A null lineHeight becomes 0, which makes add negative below, so no spacing is set.
        val newlineHeight: Int = lineHeight?.toPx(density).orZero()
        val maxLineHeight = getMaxLineHeight().orDefault(newlineHeight)
        val newlineHeight1 = if (newlineHeight > maxLineHeight) maxLineHeight else newlineHeight
        FinAppTrace.d(
            TAG, "newlineHeight: $newlineHeight1, maxLineHeight: $maxLineHeight spacingExtra: $spacingExtra" +
                    ", lineSpacingMultiplier: $lineSpacingMultiplier, fontHeight: $fontHeight"
        )
        // The extra spacing is the gap between the target and the natural line height. For
        // example, a 30px target, a 20px font height and a multiplier of 1 give 10px. A target at
        // or below the natural height leaves the current spacing untouched.
        val add = newlineHeight1 - fontHeight * lineSpacingMultiplier
        if (add > 0) {
            FinAppTrace.d(TAG, "setLineSpacing add: $add, lineSpacingMultiplier: $lineSpacingMultiplier")
            textView.setLineSpacing(add, lineSpacingMultiplier)
        }
    }

    companion object {
        private const val TAG = "CoverViewAdapter"
    }

}
