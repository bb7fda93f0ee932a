/*
 * Screen contract handed one QuestionDetailsModel to display, plus LoadDataView's loading and
 * error callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuestionDetailsModel

interface QuestionDetailsView : LoadDataView {

    fun renderDetails(questionDetailsModel: QuestionDetailsModel)

}
