package com.garrino.toeicworld.ui.fragment.quiz

/**
 * Bundle keys for this fragment's values; each must stay distinct.
 */
private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"
private const val KEY_QUESTION_ID = "QUESTION_ID"
private const val KEY_QUIZ_ID = "QUIZ_ID"
private const val KEY_QUIZ_NAME = "QUIZ_NAME"
private const val KEY_QUESTION_POSITION = "QUESTION_POSITION"
private const val KEY_QUIZ_TYPE = "QUIZ_TYPE"
