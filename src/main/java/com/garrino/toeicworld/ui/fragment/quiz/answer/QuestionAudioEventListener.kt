/*
 * Receives the milliseconds of question audio left when the question was validated.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

interface QuestionAudioEventListener {
    fun onQuestionTimeRemaining(timeAudioRemainingMs: Int)
}
