/*
 * Enum with two constants, TOEIC_HALF_REAL and TOEIC_REAL, and no members.
 */
package com.garrino.toeicworld.ui.activity

enum class ToeicType {
    TOEIC_HALF_REAL, TOEIC_REAL
}
