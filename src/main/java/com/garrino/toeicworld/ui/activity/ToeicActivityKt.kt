package com.garrino.toeicworld.ui.activity

/**
 * This tag reuses the text "QuizActivity".
 */
private const val TAG = "QuizActivity"

private const val KEY_QUIZ_ID = "QUIZ_ID"

private const val KEY_QUIZ_NAME = "QUIZ_NAME"

private const val KEY_QUESTION_ID = "QUESTION_ID"

private const val KEY_EXPIRE_TIME = "EXPIRE_TIME"

private const val KEY_TOEIC_TYPE = "TOEIC_TYPE"

private const val KEY_DISPLAY_SCORE = "DISPLAY_SCORE"

private const val STATE_DISPLAY_SCORE = "STATE_DISPLAY_SCORE"

private const val STATE_DISPLAY_INSTRUCTION = "STATE_DISPLAY_INSTRUCTION"

private const val STATE_QUESTION = "STATE_QUESTION"

private const val STATE_CURRENT_QUESTION_POSITION = "STATE_CURRENT_QUESTION_POSITION"

private const val STATE_EXPIRE_TIME = "STATE_EXPIRE_TIME"

private const val CURRENT_QUESTION_TAG = "CURRENT_QUESTION_TAG"

/**
 * Despite the name, the value is in milliseconds: 75 × 60 × 1000 = 4,500,000 ms, or 75 minutes.
 */
private const val TIMER_READING_IN_SECOND = 75L * 60L * 1000L

/**
 * Also in milliseconds: 120 × 60 × 1000 = 7,200,000 ms, or two hours.
 */
private const val TIMER_TOEIC_IN_SECOND = 120L * 60L * 1000L

/**
 * The dialog ids must stay distinct so each dialog can be told apart.
 */
private const val DIALOG_ON_BACK = 1

private const val DIALOG_PAUSE = 2
