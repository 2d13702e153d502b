package com.syvonix.lib.applet.modules.ext

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Threads are made as needed and reused when idle. Their number has no bound.
 */
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs task with this receiver on a background thread. */
fun <T> T.doAsync(task: T.() -> Unit) {
    val receiver = this
    backgroundExecutor.execute { receiver.task() }
}

/** This, or the value of default when this is null. */
inline fun <T> T?.orDefaultWith(default: () -> T): T = this ?: default()

/** The page path as its HTML file: "pages/a" is "pages/a.html". */
fun String.ensureHtmlSuffix(): String = if (endsWith(".html")) this else "$this.html"

/**
 * True when the string is non-null and has a non-whitespace character.
 */
fun String?.hasText(): Boolean = !isNullOrBlank()
