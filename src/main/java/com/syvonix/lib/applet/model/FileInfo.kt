package com.syvonix.lib.applet.model

import android.net.Uri

/** A file an applet chose or took: its content uri and, when known, its path on disk. */
data class FileInfo(val uri: Uri?, val path: String?)
