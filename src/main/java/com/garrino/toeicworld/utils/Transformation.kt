/*
 * Declares a three-constant enum that, being private at top level, can be used only within this
 * file.
 */
package com.garrino.toeicworld.utils

private enum class Transformation {
    NONE, CENTER_CROP, CENTER_INSIDE
}
