package com.garrino.toeicworld.ui.fragment.quiz

/**
 * These dialog identifiers must stay distinct from each other.
 */
private const val DIALOG_START = 1
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 2
private const val KEY_QUIZ_ID = "QUIZ_ID"
private const val KEY_QUIZ_NAME = "QUIZ_NAME"
private const val KEY_CATEGORY_ID = "CATEGORY_ID"
private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"
