package com.syvonix.lib.applet.model

/** The input field a page opens the keyboard for; -1 marks an unset selection or cursor. */
class ShowKeyboardParams(
    val inputId: Long? = null,
    val type: String? = null,
    val password: Boolean = false,
    val confirmType: String? = null,
    val confirmHold: Boolean = false,
    val holdKeyboard: Boolean = false,
    val adjustPosition: Boolean = true,
    val maxLength: Int = 140,
    val placeholder: String = "",
    val placeholderStyle: Style = Style(),
    val defaultValue: String = "",
    val selectionStart: Int = -1,
    val selectionEnd: Int? = null,
    val cursor: Int = -1,
    val style: Style = Style()
)

/** A change to the open input field: only what is given changes. */
class UpdateInputParams(
    val inputId: Long? = null,
    val type: String? = null,
    val password: Boolean? = null,
    val confirmType: String? = null,
    val confirmHold: Boolean? = null,
    val holdKeyboard: Boolean? = null,
    val adjustPosition: Boolean? = null,
    val placeholderStyle: Style? = null,
    val value: String? = null,
    val cursor: Int? = null,
    val style: Style? = null
)
