/*
 * Renders the bilan from an untyped List<Any?> that may hold nulls, and shows one question result.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuestionResultItemModel

interface ToeicBilanView : LoadDataView {

    fun renderBilan(bilan: List<Any?>)

    fun renderQuestion(questionResultItemModel: QuestionResultItemModel)
}
