/*
 * Screen contract rendering a quiz list or one quiz, and asking the screen to download a given
 * quiz item.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuizItemModel

interface QuizListView : LoadDataView {

    fun renderQuizList(quizList: List<QuizItemModel>)
    fun renderQuiz(quiz: QuizItemModel)
    fun downloadQuiz(quizItemModel: QuizItemModel)
}
