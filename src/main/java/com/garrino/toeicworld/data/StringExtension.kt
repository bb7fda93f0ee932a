/*
 * Case-insensitive equality that treats a null argument as unequal.
 */
package com.garrino.toeicworld.data

fun String.equalsIgnoreCase(b: String?): Boolean {
	return b != null && length == b.length && this.equals(b, ignoreCase = true)
}
