/*
 * Host callbacks from a question fragment: answer taps, display, view creation and validation.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

interface QuestionEventListener {
    fun onClickQuestionAnswer(canGoNextQuestion: Boolean)
    fun onQuestionDisplay(canGoNextQuestion: Boolean)
    fun onQuestionViewCreated()
    fun onQuestionValidated()
}
