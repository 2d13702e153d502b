package com.syvonix.lib.applet.modules.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the engine's activities. */
open class BaseActivity : AppCompatActivity()
