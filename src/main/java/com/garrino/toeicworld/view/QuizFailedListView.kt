/*
 * Screen contract that renders either a single failed-quiz item or a whole list of them.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuizFailedItemModel

interface QuizFailedListView : LoadDataView {

    fun renderQuiz(quiz: QuizFailedItemModel)

    fun renderQuizList(quizList: List<QuizFailedItemModel>)
}
