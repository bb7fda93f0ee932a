/*
 * Screen contract handed a single ToeicScoreModel to display, plus LoadDataView's loading and
 * error callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.ToeicScoreModel

interface ToeicScoreView : LoadDataView {

    fun renderToeicScore(toeicScoreModel: ToeicScoreModel)
}
