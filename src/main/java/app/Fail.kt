package app

/**
 * Throws: marks a value that cannot be missing.
 */
fun fail(): Nothing = throw IllegalStateException("unexpected null")
