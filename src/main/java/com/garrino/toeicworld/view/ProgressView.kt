/*
 * Screen contract handed a single ProgressModel to display, plus LoadDataView's loading and error
 * callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.ProgressModel

interface ProgressView : LoadDataView {

    fun renderProgress(progressModel: ProgressModel)

}
