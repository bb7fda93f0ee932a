package com.garrino.toeicworld.ui.fragment

private const val DIALOG_START = 1
private const val DIALOG_FINISHED = 2
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 3
