/*
 * Checks strings for an http(s) prefix, or for non-empty, ASCII-only content.
 */
package com.github.ixtelix.barcode.ext

fun String.isUrl(): Boolean {
    return startsWith("https://") || startsWith("http://")
}

fun String.isCode128(): Boolean {
    return "[\\x00-\\x7F]+".toRegex().matches(this)
}
