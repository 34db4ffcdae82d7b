/*
 * Uses Char.isDigit, so non-ASCII digits count too, and empty strings pass.
 */
package app.rx

fun String.isDigitsOnly() = all { it.isDigit() }
