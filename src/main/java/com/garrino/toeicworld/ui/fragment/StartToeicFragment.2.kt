package com.garrino.toeicworld.ui.fragment

private const val TAG = "MockExamFragment"

/**
 * Dialog identifiers for this screen; keep each value distinct.
 */
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 1
private const val DIALOG_PREMIUM_DOWNLOAD = 2
private const val DIALOG_START = 3
private const val DIALOG_FINISHED = 4
