/*
 * Screen contract that renders answer details and receives a selected answer, plus LoadDataView's
 * loading and error callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.AnswerDetailsModel

interface AnswerMissingTextListView : LoadDataView {

    fun renderAnswerList(answerDetailsModelList: List<AnswerDetailsModel>)

    fun answerSelected(answerDetailsModel: AnswerDetailsModel)
}
