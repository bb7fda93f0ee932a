/*
 * Answer views implement this to accept validation and time updates.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

interface QuestionAnswer : UpdateTime{
    fun validateQuestion(updateView: Boolean)
}
