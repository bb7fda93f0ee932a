/*
 * Screen contract that shows one lesson's text detail and opens a quiz item linked to it.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.LessonDetailTextModel
import com.garrino.toeicworld.model.QuizItemModel

interface LessonDetailTextView : LoadDataView {

    fun renderDetail(lesson: LessonDetailTextModel)

    fun launchLinkedQuiz(quiz: QuizItemModel)
}
