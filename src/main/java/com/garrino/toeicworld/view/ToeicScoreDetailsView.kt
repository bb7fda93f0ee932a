/*
 * Screen contract handed one ToeicScoreDetailsModel to display, plus LoadDataView's loading and
 * error callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.ToeicScoreDetailsModel

interface ToeicScoreDetailsView : LoadDataView {

    fun renderToeicScoreDetails(toeicScoreModel: ToeicScoreDetailsModel)
}
