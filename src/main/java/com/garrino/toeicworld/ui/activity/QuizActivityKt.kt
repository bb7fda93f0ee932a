package com.garrino.toeicworld.ui.activity

private const val TAG = "QuizActivity"

/**
 * These key strings match those in QuestionResultListActivity, but each constant is private to its
 * file, so editing one does not change the other.
 */
private const val KEY_QUIZ_ID = "QUIZ_ID"

private const val KEY_QUIZ_NAME = "QUIZ_NAME"

private const val KEY_CATEGORY_ID = "CATEGORY_ID"

private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"

@Suppress("unused")
private const val KEY_DISPLAY_INSTRUCTION = "DISPLAY_INSTRUCTION"

private const val KEY_QUESTION_ID = "QUESTION_ID"

private const val KEY_DISPLAY_SCORE = "DISPLAY_SCORE"

@Suppress("unused")
private const val STATE_DISPLAY_SCORE = "STATE_DISPLAY_SCORE"

@Suppress("unused")
private const val STATE_QUESTION = "STATE_QUESTION"

@Suppress("unused")
private const val STATE_QUESTION_VALIDATE = "STATE_QUESTION_VALIDATE"

private const val STATE_CURRENT_QUESTION_POSITION = "STATE_CURRENT_QUESTION_POSITION"

private const val CURRENT_QUESTION_TAG = "CURRENT_QUESTION_TAG"
