/*
 * Screen contract showing a quiz result model and, separately, one question's result item, with
 * LoadDataView's loading and error callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.model.QuizResultModel

interface QuizResultView : LoadDataView {

    fun renderQuizResult(quizResultModel: QuizResultModel)

    fun renderQuestion(questionResultItemModel: QuestionResultItemModel)
}
