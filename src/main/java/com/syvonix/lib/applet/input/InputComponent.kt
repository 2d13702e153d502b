/*
 * Places one native Android EditText over a web page so the page can edit text, and reports the
 * typing and keyboard state back to the page as JSON events. showKeyBoard starts a session: it
 * builds a new EditText from the JSON parameters, gives it a new inputId, puts it in inputLayout
 * and asks for the soft keyboard. updateInput changes the live field, but only while its inputId
 * is the current one. Keyboard height callbacks move inputLayout and the page web view up so the
 * field stays above the keyboard. When the field loses focus or the keyboard closes, the session
 * is reported complete and the extra keyboard listeners are removed.
 */
package com.syvonix.lib.applet.input

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.extensions.display.dip
import com.syvonix.lib.applet.extensions.display.dipFromFloat
import com.syvonix.lib.applet.extensions.display.px2dip
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.ShowKeyboardParams
import com.syvonix.lib.applet.model.Style
import com.syvonix.lib.applet.model.UpdateInputParams
import com.syvonix.lib.applet.page.KeyboardHeightObserver
import com.syvonix.lib.applet.page.KeyboardWatchDog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.utils.ColorUtils
import com.syvonix.lib.applet.utils.KeyboardUtils
import com.syvonix.lib.applet.utils.ThemeUtils
import com.google.gson.Gson
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as a KeyboardHeightObserver itself, and also keeps its own keyboardObserver and
 * keyboardWatchDog, which showKeyBoard registers for each session and onKeyboardComplete removes.
 */
internal class InputComponent(
    private val activity: Activity,
    private val pageCore: PageCore,
    private val inputLayout: FrameLayout
) : KeyboardHeightObserver {

    private val window: Window by lazy {
        activity.window
    }
    private val gSon by lazy { Gson() }
    /**
     * When false, adjustInputPosition still resets the translation to zero but never moves the
     * field up.
     */
    private var adjustPosition: Boolean = false
    /**
     * lastEditText and lastInputId record the field that last reported a non-zero keyboard height,
     * so a later zero height can report the value and cursor of that field even after editText has
     * been replaced.
     */
    private var lastEditText: EditText = EditText(activity)
    /**
     * Starts as a detached EditText so that focus and selection queries work before the first
     * showKeyBoard. It is replaced by the field built in each showKeyBoard call.
     */
    private var editText: EditText = EditText(activity)
    private var lastInputId: Long = -1L
    /**
     * -1 means no session has started; onKeyboardHeightChanged ignores non-zero heights while it
     * holds this value.
     */
    private var inputId: Long = -1L
    /**
     * One shared watcher that is moved from field to field with attach and detach. It holds the
     * field only through a WeakReference, so it does not keep a replaced EditText alive.
     */
    private val textWatcher = object : TextWatcher {
        var weakEditText: WeakReference<EditText>? = null

        fun hasEditText(): Boolean {
            return weakEditText?.get() != null
        }

        override fun afterTextChanged(s: Editable) {
            // Falls back to cursor 0 once the referenced field has been collected.
            val cos = weakEditText?.get()?.selectionStart ?: 0
            val json = JSONObject()
            try {
                // Uses the inputId current when the text changes, not the id the field was created
                // with.
                json.put("inputId", inputId)
                json.put("value", s.toString())
                json.put("cursor", cos)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // 通知当前Page
            sendToCurrentPage("custom_event_setKeyboardValue", json.toString())
            // 通知所有Page
            json.put("isTongceng", false)
            (activity as FinAppHomeActivity).subscribeHandler("custom_event_setKeyboardValue", json.toString(), this@InputComponent.pageCore.pageWebView.viewId, null)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        fun detach() {
            if (!hasEditText()) return
            weakEditText?.get()?.removeTextChangedListener(this)
            weakEditText?.clear()
            weakEditText = null
        }

        fun attach(et: EditText) {
            // Detaching first keeps the watcher on at most one field, so only the current field's
            // edits are reported.
            if (hasEditText()) detach()
            et.addTextChangedListener(this)
            weakEditText = WeakReference(et)
        }

    }
    val currentInputId: Long
        get() {
            return inputId
        }

    /**
     * Set from confirmHold in showKeyBoard's confirm handler and in updateInput; when true, the
     * confirm key leaves the keyboard open.
     */
    private var confirmHold = false
    private fun setTextAlign(text: EditText, textAlign: String?) {
        text.gravity = when (textAlign) {
            "left" -> Gravity.CENTER_VERTICAL or Gravity.START
            "center" -> Gravity.CENTER
            "right" -> Gravity.CENTER_VERTICAL or Gravity.END
            else -> Gravity.CENTER_VERTICAL or Gravity.START
        }
    }

    /**
     * This value comes straight from the provider and is not converted to dp, unlike the heights
     * sent in events.
     */
    private val keyboardHeight: Int
        get() {
            return pageCore.keyboardHeightProvider.currentKeyboardHeight
        }

    private fun inputHasFocus(): Boolean {
        // Also checks the previous field, because the keyboard height can change while focus is
        // still on the field from the last session.
        return editText.hasFocus() || lastEditText.hasFocus()
    }

    /**
     * Synchronized so that two updates cannot interleave their changes to the same field and its
     * layout.
     */
    @Synchronized
    fun updateInput(jsonStr: String?, callbackId: String? = null) {
        FinAppTrace.d("Input", "updateInput $jsonStr, $callbackId")
        if (jsonStr.isNullOrEmpty()) {
            return
        }
        // The text is parsed twice: the JSONObject only tells which keys are present, so a missing
        // "value" or "style" leaves the field alone, while Gson supplies the typed values.
        val json: JSONObject? = try {
            JSONObject(jsonStr)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (json == null) {
            return
        }
        val params: UpdateInputParams? = try {
            gSon.fromJson(jsonStr, UpdateInputParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (params == null) {
            return
        }

        val inputId = params.inputId
        // Updates meant for an older session are dropped without invoking the callback.
        if (this.inputId != inputId) {
            return
        }
        val adjustPosition = params.adjustPosition
        if (adjustPosition != null) {
            this.adjustPosition = adjustPosition
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val placeholderStyle = params.placeholderStyle
        val type = params.type
        val confirmHold = params.confirmHold
        val password = params.password
        val confirmType = params.confirmType
        if (placeholderStyle != null) {
            val color = placeholderStyle.color
            editText.setHintTextColorCompatDarkMode(color)
        }
        // An explicit "value" replaces the text through updateInputValue, so no change event goes
        // back to the page. A null value clears the field.
        if (json.has("value")) {
            val value = params.value
            updateInputValue(value ?: "")
            val cursor = params.cursor
            val length = editText.text.length
            // The cursor is applied only inside the text: for "abc", cursor 2 is set, but cursor
            // 3, the end, is skipped.
            if (cursor != null && cursor >= 0 && cursor < length) {
                editText.setSelection(cursor)
            }
        }
        if (confirmHold != null) {
            this.confirmHold = confirmHold
        }
        // Changing either password or type rebuilds the whole input type, so a null password with
        // a new type ends password mode.
        if (password != null || type != null) editText.setInputType(password, type)
        if (confirmType != null) {
            editText.setConfirmType(confirmType)
        }
        params.holdKeyboard?.let {
            EditTextKt.setHoldKeyboard(editText, it)
            pageCore.setHoldKeyboard(it)
        }
        if (json.has("style")) {
            val style = params.style
            if (style != null) {
                this.style = style
                // Mirrors the style block in showKeyBoard. Sizes and margins are converted from dp
                // to pixels, and the stored style changes where adjustInputPosition puts the field
                // next time.
                val inputLayoutLayoutParams = inputLayout.layoutParams as FrameLayout.LayoutParams
                inputLayoutLayoutParams.width = activity.dip(style.width)
                inputLayoutLayoutParams.height = activity.dip(style.height)
                inputLayoutLayoutParams.leftMargin = activity.dip(style.left)
                inputLayoutLayoutParams.topMargin = activity.dip(style.top)
                editText.setTextColorCompatDarkMode(style.color)
                editText.setBackground(
                    style.backgroundColor,
                    NumberUtils.orZero(style.borderTopLeftRadius),
                    NumberUtils.orZero(style.borderTopRightRadius),
                    NumberUtils.orZero(style.borderBottomRightRadius),
                    NumberUtils.orZero(style.borderBottomLeftRadius)
                )
                setTextAlign(editText, style.textAlign)
                editText.textSize = style.fontSize
                editText.requestLayout()
            }
        }
        // The callback result only echoes the inputId, and is sent only when a callbackId was
        // given.
        val resultJson = JSONObject()
        try {
            resultJson.put("inputId", inputId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (callbackId != null) {
            pageCore.invokeCallbackHandler(callbackId, resultJson.toString())
        }


    }

    /**
     * The last applied style; adjustInputPosition reads its top and marginBottom and uses 0 for
     * both while it is null.
     */
    private var style: Style? = null
    /**
     * On Android Q and later, black text becomes white when both the OS theme and the app config
     * are dark. The regex matches "#" followed by up to two word characters and then six zeros, so
     * "#000000" and "#FF000000" both count as black.
     */
    private fun EditText.setTextColorCompatDarkMode(color: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val isDarkModeOs = ThemeUtils.getTheme(activity) == "dark"
            val isDarkModeApp = pageCore.getAppConfig().darkMode
            val regex = Regex("^#\\w{0,2}0{6}\$")
            if (isDarkModeOs && isDarkModeApp && regex.matches(color)) {
                setTextColor(ColorUtils.parseColor("#FFFFFF"))
            } else {
                setTextColor(ColorUtils.parseColor(color))
            }
        } else {
            setTextColor(ColorUtils.parseColor(color))
        }
    }

    /**
     * 通知当前Page
     */
    private fun sendToCurrentPage(event: String, paramStr: String) {
        pageCore.sendToPage(event, paramStr)
    }

    /**
     * Only forwards to the interface's default handling.
     */
    override fun onKeyboardStateChanged(keyboardState: Int, height: Int) {
        super.onKeyboardStateChanged(keyboardState, height)
    }

    /**
     * Each call starts a new session with a new EditText and drops the previous field from
     * inputLayout. The focus change on the old field then reports that field's completion.
     */
    fun showKeyBoard(jsonStr: String?, callbackId: String?) {
        FinAppTrace.d("Input", "showKeyBoard $jsonStr, $callbackId, $lastInputId & $inputId")
        if (jsonStr.isNullOrEmpty()) {
           return
        }
        val showKeyBoardParams = try {
            gSon.fromJson(jsonStr, ShowKeyboardParams::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        FinAppTrace.d("Input", "showKeyBoard selectionEnd=${showKeyBoardParams.selectionEnd}")
        // An open keyboard is hidden first unless the caller asked to hold it and the page web
        // view has not been shifted.
        if (keyboardHeight > 0 && (!showKeyBoardParams.holdKeyboard || pageCore.isPageWebViewTranslationY())) {
            KeyboardUtils.hideSoftInput(activity)
        }

        // Without an inputId from the page, the current time in milliseconds becomes the session
        // id.
        val inputId = showKeyBoardParams.inputId ?: System.currentTimeMillis()
        this.inputId = inputId

        // Kept hidden while the field is built, and shown again at the end of this method.
        inputLayout.visibility = View.GONE

        adjustPosition = showKeyBoardParams.adjustPosition
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Registered again on every call; onKeyboardComplete removes them only for the current
        // inputId.
        pageCore.keyboardHeightProvider.addObserver(keyboardObserver)
        keyboardWatchDog.watch(pageCore.keyboardHeightProvider)

        val editText = EditText(activity).apply {
            // This listener captures this session's inputId. Losing focus reports completion with
            // height 0, cursor 0 and the field's text, even after a newer session has begun.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    FinAppTrace.d("Input", "showKeyBoard currentKeyboardHeight=${pageCore.keyboardHeightProvider.currentKeyboardHeight}")
                    inputLayout.visibility = View.VISIBLE
                    adjustInputPositionDelayed(keyboardHeight, 20)
                } else {
                    onKeyboardComplete(inputId, 0, 0, text.toString())
                    inputLayout.visibility = View.GONE
                }
            }
            typeface = Typeface.SANS_SERIF
        }

        // Set Keyboard type
        editText.setInputType(showKeyBoardParams.password, showKeyBoardParams.type)

        // Set Return Key
        editText.setConfirmType(showKeyBoardParams.confirmType)

        // Copied into the confirmHold field only when the confirm key is pressed, so each field
        // keeps its own setting.
        val confirmHld = showKeyBoardParams.confirmHold
        // Confirm Button
        editText.setOnEditorActionListener { _, _, _ ->
            val json = JSONObject()
            try {
                val value = editText.text.toString()
                val cursor = editText.selectionStart
                json.put("inputId", inputId)
                json.put("value", value)
                json.put("cursor", cursor)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendToCurrentPage("custom_event_onKeyboardConfirm", json.toString())
            confirmHold = confirmHld
            if (!confirmHold) {
                KeyboardUtils.hideSoftInput(activity)
            }
            true
        }

        // Set max text lenght
        val maxLength = showKeyBoardParams.maxLength
        // A maxLength of 0 or less leaves the length unlimited; a positive value replaces any
        // existing filters.
        if (maxLength > 0) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        // Set placeholder
        val placeholder = showKeyBoardParams.placeholder.let { if (it.isEmpty()) " " else it } as CharSequence
        val placeholderStyle = showKeyBoardParams.placeholderStyle
        editText.setHintTextColorCompatDarkMode(placeholderStyle.color)
        val spannableString = SpannableString(placeholder)
        // The second argument makes the size a dp value, matching the page's font size units.
        val absoluteSizeSpan = AbsoluteSizeSpan(placeholderStyle.fontSize.toInt(), true)
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = spannableString

        // Set value
        val defaultValue = showKeyBoardParams.defaultValue
        val defaultLength = defaultValue.length
        editText.setText(defaultValue)
        val selectionStart = showKeyBoardParams.selectionStart
        // A missing selectionEnd defaults to the end of the default text.
        val selectionEnd = showKeyBoardParams.selectionEnd ?: editText.text.length
        val cursor = Math.max(showKeyBoardParams.cursor, 0)
        // For example, with the text "hello" (length 5): selectionStart -1 and cursor 3 put the
        // caret at 3. Start 1 and end 9 select 1 to 5. Start 7 and end 2 put the caret at 2.
        setSelection(editText, defaultLength, selectionStart, selectionEnd, cursor)

        // Set style
        val style = showKeyBoardParams.style
        this.style = style
        val inputLayoutLayoutParams = inputLayout.layoutParams as FrameLayout.LayoutParams
        inputLayoutLayoutParams.width = activity.dip(style.width)
        inputLayoutLayoutParams.height = activity.dip(style.height)
        inputLayoutLayoutParams.leftMargin = activity.dip(style.left)
        inputLayoutLayoutParams.topMargin = activity.dip(style.top)
        editText.setTextColorCompatDarkMode(style.color)

        // Set background
        editText.setBackground(style.backgroundColor,
                NumberUtils.orZero(style.borderTopLeftRadius),
                NumberUtils.orZero(style.borderTopRightRadius),
                NumberUtils.orZero(style.borderBottomRightRadius),
                NumberUtils.orZero(style.borderBottomLeftRadius))

        // Set text alignment
        setTextAlign(editText, style.textAlign)

        // Set text size
        editText.textSize = style.fontSize

        // Set padding
        editText.setPadding(0, 0, 0, 0)

        // Text changed
        textWatcher.attach(editText)

        // Show
        inputLayout.removeAllViews()
        // Assigned before focus is requested, so the focus and keyboard handlers that read
        // editText already see the new field.
        this.editText = editText
        inputLayout.addView(editText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        EditTextKt.setHoldKeyboard(editText, showKeyBoardParams.holdKeyboard)
        pageCore.setHoldKeyboard(showKeyBoardParams.holdKeyboard)

        // The soft keyboard is shown after 200 ms, after the field has been attached and focused.
        // The no-argument Handler needs a looper on the calling thread.
        val handler = Handler()
        handler.postDelayed({
            KeyboardUtils.showSoftInput(editText)
        }, 200)

        val json = JSONObject()
        try {
            json.put("inputId", inputId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Unlike updateInput, this callback is always invoked, even when callbackId is null.
        pageCore.invokeCallbackHandler(callbackId, json.toString())

        inputLayout.visibility = View.VISIBLE
    }

    /**
     * Session listener registered in showKeyBoard. Only a height argument of 2 hides the keyboard
     * for the current field; other state changes are ignored.
     */
    private val keyboardObserver = object : KeyboardHeightObserver {
        override fun onKeyboardStateChanged(keyboardState: Int, height: Int) {
            if (height == 2) {
                KeyboardUtils.hideKeyboard(activity, editText)
            }
        }

        override fun onKeyboardHeightChanged(height: Int, accessoryViewHeight: Int, isLandscape: Boolean) {}

    }

    private val keyboardWatchDog = object : KeyboardWatchDog() {
        override fun onKeyboardOpen(heightPx: Int) {
            val dp = activity.px2dip(heightPx)
            // The pixel height is converted to dp before it is reported to the page.
            onKeyboardShow(inputId, dp.toInt())
        }

        override fun onKeyboardClosed(heightPx: Int) {
        }

    }

    private fun onKeyboardHeightChange(inputId: Long, height: Int, cursor: Int, value: String) {
        sendEvent("custom_event_onkeyboardheightchange", inputId, height, cursor, value)
    }

    /**
     * Returns start and end only while the current field has focus, otherwise null. Equal values
     * mean a caret with no selection.
     */
    fun getSelectedTextRange(): Pair<Int, Int>? {
        return if (editText.hasFocus()) Pair(editText.selectionStart, editText.selectionEnd) else null
    }

    /**
     * Each radius is converted from dp to pixels. GradientDrawable takes x and y pairs in the
     * order top-left, top-right, bottom-right, bottom-left, so each value appears twice.
     */
    private fun EditText.setBackground(backgroundColor: String, topLeftRadius: Float?, topRightRadius: Float?, bottomRightRadius: Float?, bottomLeftRadius: Float?) {
        val color = ColorUtils.parseColor(backgroundColor)
        val topLeftRadiusF = activity.dipFromFloat(NumberUtils.orZero(topLeftRadius))
        val topRightRadiusF = activity.dipFromFloat(NumberUtils.orZero(topRightRadius))
        val bottomRightRadiusF = activity.dipFromFloat(NumberUtils.orZero(bottomRightRadius))
        val bottomLeftRadiusF = activity.dipFromFloat(NumberUtils.orZero(bottomLeftRadius))
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadii = intArrayOf(topLeftRadiusF, topLeftRadiusF, topRightRadiusF, topRightRadiusF, bottomRightRadiusF, bottomRightRadiusF, bottomLeftRadiusF, bottomLeftRadiusF).map { it.toFloat() }.toFloatArray()
        gradientDrawable.setColor(color)
        background = gradientDrawable
    }

    /**
     * Applies the same dark-mode rule as setTextColorCompatDarkMode to the hint colour.
     */
    private fun EditText.setHintTextColorCompatDarkMode(color: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val isDarkModeOs = ThemeUtils.getTheme(activity) == "dark"
            val isDarkModeApp = pageCore.getAppConfig().darkMode
            val regex = Regex("^#\\w{0,2}0{6}\$")
            if (isDarkModeOs && isDarkModeApp && regex.matches(color)) {
                setHintTextColor(ColorUtils.parseColor("#FFFFFF"))
            } else {
                setHintTextColor(ColorUtils.parseColor(color))
            }
        } else {
            setHintTextColor(ColorUtils.parseColor(color))
        }
    }

    /**
     * Clamps the page's selection to the default text. A start below 0 falls back to the cursor. A
     * start past the end, or a bad end, leaves only a caret. A valid start with a bad end selects
     * from the start to the end of the text.
     */
    private fun setSelection(editText: EditText, defaultLength: Int, selectionStart: Int, selectionEnd: Int, cursor: Int) {
        if (selectionStart < -1) {
            if (selectionEnd < -1) {
                editText.setSelection(defaultLength)
            } else if (selectionEnd < 0) {
                editText.setSelection(defaultLength)
            } else if (selectionEnd > defaultLength) {
                editText.setSelection(defaultLength)
            } else {
                editText.setSelection(selectionEnd)
            }
        } else if (selectionStart < 0) {
            if (cursor < -1) {
                editText.setSelection(defaultLength)
            } else if (cursor < 0) {
                editText.setSelection(defaultLength)
            } else if (cursor > defaultLength) {
                // Cursor beyond the text: move it to the start once the view is ready
                editText.post { editText.setSelection(0) }
            } else {
                editText.setSelection(cursor)
            }
        } else if (selectionStart > defaultLength) {
            if (selectionEnd < -1) {
                editText.setSelection(defaultLength)
            } else if (selectionEnd < 0) {
                editText.setSelection(defaultLength)
            } else if (selectionEnd > defaultLength) {
                editText.setSelection(defaultLength)
            } else {
                editText.setSelection(selectionEnd)
            }
        } else {
            if (selectionEnd < -1) {
                editText.setSelection(selectionStart, defaultLength)
            } else if (selectionEnd < 0) {
                editText.setSelection(selectionStart, defaultLength)
            } else if (selectionEnd > defaultLength) {
                editText.setSelection(selectionStart, defaultLength)
            } else {
                editText.setSelection(selectionStart, selectionEnd)
            }
        }
    }

    /**
     * The watcher is detached while the text is replaced, so setting the value from the page does
     * not send a change event back.
     */
    private fun updateInputValue(value: String) {
        textWatcher.detach()
        editText.text.clear()
        editText.append(value)
        textWatcher.attach(editText)
    }

    private fun EditText.setInputType(password: Boolean?, type: String?) {
        // Password takes precedence over type. "number" and "idcard" give the same numeric
        // keyboard, "digit" also allows decimals, and any other type gives plain text.
        inputType = if (password == true) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            when (type) {
                "number" -> InputType.TYPE_CLASS_NUMBER
                "digit" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                "idcard" -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT
            }
        }
    }

    private fun EditText.setConfirmType(confirmType: String?) {
        // Unknown or null confirm types give a Done key. IME_FLAG_NO_EXTRACT_UI stops the IME from
        // opening its full-screen editor, which would hide the page.
        imeOptions = (when (confirmType) {
            "send" -> EditorInfo.IME_ACTION_SEND
            "search" -> EditorInfo.IME_ACTION_SEARCH
            "next" -> EditorInfo.IME_ACTION_NEXT
            "go" -> EditorInfo.IME_ACTION_GO
            else -> EditorInfo.IME_ACTION_DONE
        }) or EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }

    /**
     * height is in pixels, while the page events get it in dp. A zero height closes the last field
     * that reported an open keyboard. A non-zero height is reported only while a current session's
     * field has focus.
     */
    override fun onKeyboardHeightChanged(height: Int, accessoryViewHeight: Int, isLandscape: Boolean) {
        val px2dip = activity.px2dip(height)
        val kbHeight = px2dip.toInt()
        if (kbHeight == 0) {
            if (lastInputId != -1L) {
                val lastEditTextCursor = this@InputComponent.lastEditText.selectionStart
                val lastEditTextValue = this@InputComponent.lastEditText.text?.toString() ?: ""
                onKeyboardHeightChange(lastInputId, kbHeight, lastEditTextCursor, lastEditTextValue)
                onKeyboardComplete(lastInputId, kbHeight, lastEditTextCursor, lastEditTextValue)
                pageCore.onInputBlur(lastInputId)
                // Passing the zero height here resets the page and field translation back to zero.
                adjustInputPositionDelayed(height, 20)
            }
        } else if (inputId != -1L) {
            if (!inputHasFocus()) {
                return
            }

            val editTextCursor = this@InputComponent.editText.selectionStart
            val editTextValue = this@InputComponent.editText.text?.toString() ?: ""
            onKeyboardHeightChange(inputId, kbHeight, editTextCursor, editTextValue)
            inputLayout.visibility = View.VISIBLE
            pageCore.updateKeyboardAccessory(inputId, height, false)
            // Records which field owns the open keyboard, so that the zero-height branch can
            // report it after the keyboard closes.
            lastEditText = editText
            lastInputId = inputId
            adjustInputPositionDelayed(height, 20)
        }
    }

    private fun onKeyboardComplete(inputId: Long, height: Int, cursor: Int, value: String) {
        // The layout is hidden and holdKeyboard reset only when the last field to open the
        // keyboard is also the current session.
        if (lastInputId == this.inputId) {
            inputLayout.visibility = View.GONE
            pageCore.resetHoldKeyboard()
        }
        // Both listeners are registered again on every showKeyBoard; only the current field's end
        // removes them, so an older field closing after a new one opened leaves the new session's.
        if (inputId == this.inputId) {
            pageCore.keyboardHeightProvider.removeObserver(keyboardObserver)
            keyboardWatchDog.unwatch()
        }
        sendEvent("custom_event_onKeyboardComplete", inputId, height, cursor, value)
    }

    /**
     * The event carries the dp height, while updateKeyboardAccessory gets the provider's current
     * height as read by keyboardHeight.
     */
    private fun onKeyboardShow(inputId: Long, height: Int) {
        inputLayout.visibility = View.VISIBLE
        pageCore.updateKeyboardAccessory(inputId, keyboardHeight, false)
        sendEvent("custom_event_onKeyboardShow", inputId, height, null, null)
    }

    /**
     * putOpt skips null values, so the keyboard-show event carries only inputId and height.
     */
    private fun sendEvent(event: String, inputId: Long, height: Int, cursor: Int?, value: String?) {
        val json = JSONObject()
        try {
            json.put("inputId", inputId)
            json.put("height", height)
            json.putOpt("cursor", cursor)
            json.putOpt("value", value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val param = json.toString()
        FinAppTrace.d("Input", "$event : $param")
        sendToCurrentPage(event, param)
    }

    /**
     * A delay below 1 ms runs the adjustment at once. Otherwise it is posted to inputLayout, so it
     * runs after the pending layout pass.
     */
    private fun adjustInputPositionDelayed(kbHeightPx: Int, delay: Long) {
        if (delay < 1) {
            adjustInputPosition(kbHeightPx)
        } else {
            inputLayout.postDelayed({
                adjustInputPosition(kbHeightPx)
            }, delay)
        }
    }

    private fun adjustInputPosition(kbHeightPx: Int) {
        // The style's top is relative to the page view. adjust adds the page's y position on
        // screen to get the field's top on screen.
        val top = activity.dip(style?.top ?: 0f)
        val cursorSpacing = activity.dip(style?.marginBottom ?: 0f)
        val lp = inputLayout.layoutParams as FrameLayout.LayoutParams

        // A positive diff moves the field and the page up by that many pixels, but only when
        // adjustPosition is set. A zero or negative diff always resets both to 0.
        val translate = { diff: Float ->
            if (diff > 0) {
                if (adjustPosition) {
                    val y: Float = -diff
                    inputLayout.translationY = y
                    pageCore.translationPageWebViewY(y)
                }
            } else {
                inputLayout.translationY = 0.0f
                pageCore.translationPageWebViewY(0f)
            }
        }

        fun adjust(accessoryViewHeight: Int) {
            val location = IntArray(2)
            pageCore.getLocationOnScreen(location)
            val editTxtTop = top + location[1]
            // Before the first layout pass the field has no Layout, so one line height is used.
            var editTxtContentHeight = when {
                editText.layout != null -> editText.layout.height
                else -> editText.lineHeight
            }
            // With a fixed layout height the content can't be taller than the input layout
            if (lp.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                val inputLayoutHeight = inputLayout.height
                if (editTxtContentHeight > inputLayoutHeight) {
                    editTxtContentHeight = inputLayoutHeight
                }
            }
            // The distance from the field's bottom edge to the bottom of the content view.
            val editTxtToScreenBottom = activity.window.decorView.findViewById<View>(android.R.id.content)!!.height - editTxtTop - editTxtContentHeight
            // The marginBottom gap is clamped between 0 and the space left below the field.
            val cursorSpacingToKeyboardArea = Math.max(0, Math.min(cursorSpacing, editTxtToScreenBottom))
            // For example, with content height 2000, field top 1500 and field height 100, 400 px
            // remain below the field. With a 600 px keyboard, no accessory and a 30 px gap, diff =
            // 600 + 0 + 30 - 400 = 230, so the field moves up 230 px.
            val diff = kbHeightPx + accessoryViewHeight + cursorSpacingToKeyboardArea - editTxtToScreenBottom
            FinAppTrace.d(
                "Input",
                "editTextTop : $editTxtTop, editTextContentHeight : $editTxtContentHeight," +
                        "editTextToScreenBottom : $editTxtToScreenBottom, cursorSpacing : $cursorSpacing, cursorSpacingToKeyboardArea : $cursorSpacingToKeyboardArea, diff : $diff"
            )
            if (diff > 0) {
                translate(diff.toFloat())
            } else {
                translate(0f)
            }
        }

        if (kbHeightPx > 0) {
            // If the page has an accessory view above the keyboard for this input, its height is
            // added so the field clears it too.
            val action = pageCore.getKeyboardAccessory(inputId)
            if (action == null) {
                adjust(0)
            } else {
                adjust(action.height)
            }
        } else {
            translate(0f)
        }
    }

    companion object
}
