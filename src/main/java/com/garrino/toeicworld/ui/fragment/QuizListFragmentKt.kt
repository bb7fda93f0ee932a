package com.garrino.toeicworld.ui.fragment

/**
 * Dialog identifiers; each value must stay distinct.
 */
private const val DIALOG_START = 1

private const val DIALOG_FINISHED = 2

private const val DIALOG_PREMIUM_ACCESS_QUIZ = 3

private const val DIALOG_PREMIUM_DOWNLOAD = 4

/**
 * Bundle keys for saved state and fragment arguments.
 */
private const val STATE_CURRENT_POSITION = "CURRENT_POSITION"

private const val STATE_QUIZ_CLICK = "QUIZ_CLICK"

private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"

private const val KEY_NAVIGATION = "NAVIGATION"
