package com.syvonix.lib.applet.input

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.syvonix.lib.applet.extensions.display.dip
import com.syvonix.lib.applet.extensions.display.px2dip
import com.syvonix.lib.applet.page.KeyboardHeightObserver
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.ColorUtils
import com.syvonix.lib.applet.utils.KeyboardUtils
import org.json.JSONObject

/**
 * The native field of a page's <textarea>: a multi-line EditText laid over the page at the
 * textarea's place while it has the keyboard. Its edits, its confirm and its end go to the page as
 * the same events the single-line input sends.
 */
internal class TextArea(
    private val activity: Activity,
    private val pageCore: PageCore,
    private val container: FrameLayout
) : KeyboardHeightObserver {

    private var editText: EditText? = null
    /**
     * getCurrentInputId reports -1 whenever no field is open.
     */
    private var inputId = -1L
    /**
     * Set once the keyboard has shown, so a closed report before that does not end the edit.
     */
    private var keyboardOpen = false

    fun getCurrentInputId(): Long = if (editText != null) inputId else -1L

    fun getSelectedTextRange(): Pair<Int, Int>? =
        editText?.takeIf { it.hasFocus() }?.let { Pair(it.selectionStart, it.selectionEnd) }

    /** Opens the field: {"inputId", "defaultValue", "placeholder", "maxLength", "style": {...}}. */
    fun showTextArea(params: String?, callbackIds: String?) {
        // Params that are not a JSON object keep the current field and get no callback.
        val json = parse(params) ?: return
        // Only one field exists at a time. An open one is removed without a blur event.
        close(false)
        // Without an inputId, the field's id is the current time in milliseconds.
        inputId = json.optLong("inputId", System.currentTimeMillis())
        val field = EditText(activity).apply {
            gravity = Gravity.TOP or Gravity.START
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            isSingleLine = false
            setPadding(0, 0, 0, 0)
            background = null
            hint = json.optString("placeholder")
            val maxLength = json.optInt("maxLength", -1)
            // A zero, negative or absent maxLength sets no limit.
            if (maxLength > 0) {
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }
            setText(json.optString("defaultValue"))
            setSelection(text.length)
        }
        editText = field
        // Must follow the editText assignment, since applyStyle reads the field from it.
        applyStyle(json.optJSONObject("style"))
        // Added after the default text is set, so the page gets no change event for it.
        field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                send("custom_event_setKeyboardValue", JSONObject().put("value", s.toString()).put("cursor", field.selectionStart))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        container.addView(field)
        container.visibility = View.VISIBLE
        field.requestFocus()
        // The keyboard is requested 200 ms after the field is added and focused.
        field.postDelayed({ KeyboardUtils.showSoftInput(field) }, 200)
        pageCore.invokeCallbackHandler(callbackIds, JSONObject().put("inputId", inputId).toString())
    }

    /** Changes the open field's value or place: {"inputId", "value", "style": {...}}. */
    fun updateTextArea(params: String?, callbackIds: String?) {
        val json = parse(params) ?: return
        val field = editText ?: return
        // An update for a different inputId is dropped without a callback.
        if (json.optLong("inputId", inputId) != inputId) {
            return
        }
        if (json.has("value")) {
            // The watcher is attached by now, so the page also gets this value back as a change
            // event.
            field.setText(json.optString("value"))
            field.setSelection(field.text.length)
        }
        applyStyle(json.optJSONObject("style"))
        pageCore.invokeCallbackHandler(callbackIds, JSONObject().put("inputId", inputId).toString())
    }

    /** The confirm bar's "done": the page gets the value and the field closes. */
    fun onKeyboardConfirm() {
        val field = editText ?: return
        send("custom_event_onKeyboardConfirm", JSONObject().put("value", field.text.toString()).put("cursor", field.selectionStart))
        KeyboardUtils.hideKeyboard(activity, field)
        close(true)
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int, isOpen: Boolean) {
        val field = editText ?: return
        // Every open report, including a height change, sends the height again in dp.
        if (isOpen) {
            keyboardOpen = true
            pageCore.updateKeyboardAccessory(inputId, height, true)
            send("custom_event_onKeyboardShow", JSONObject().put("height", px2dp(height)))
        } else if (keyboardOpen) {
            keyboardOpen = false
            pageCore.updateKeyboardAccessory(inputId, 0, false)
            send("custom_event_onKeyboardComplete", JSONObject().put("value", field.text.toString()).put("cursor", field.selectionStart).put("height", 0))
            close(true)
        }
    }

    private fun close(notifyBlur: Boolean) {
        val field = editText ?: return
        // Cleared first, so a second close does nothing.
        editText = null
        keyboardOpen = false
        container.removeView(field)
        if (notifyBlur) {
            pageCore.onInputBlur(inputId)
        }
    }

    private fun applyStyle(style: JSONObject?) {
        val field = editText ?: return
        style ?: return
        // Absent sizes become 0, not wrap content. All values are the page's dp, converted to px.
        val lp = FrameLayout.LayoutParams(dp(style.optDouble("width", 0.0)), dp(style.optDouble("height", 0.0)))
        lp.leftMargin = dp(style.optDouble("left", 0.0))
        lp.topMargin = dp(style.optDouble("top", 0.0))
        field.layoutParams = lp
        if (style.has("fontSize")) {
            field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.optDouble("fontSize").toFloat())
        }
        if (style.has("color")) {
            field.setTextColor(ColorUtils.parseColor(style.optString("color")))
        }
    }

    private fun send(event: String, json: JSONObject) {
        pageCore.sendToPage(event, json.put("inputId", inputId).toString())
    }

    private fun parse(params: String?): JSONObject? =
        try {
            // Null params fail to parse just like malformed ones, giving null.
            JSONObject(params ?: "")
        } catch (e: Exception) {
            null
        }

    private fun dp(value: Double): Int = activity.dip(value.toFloat())

    /**
     * The fraction is dropped: 844 px at density 3 is 281.33 dp, sent as 281.
     */
    private fun px2dp(px: Int): Int = activity.px2dip(px).toInt()
}
