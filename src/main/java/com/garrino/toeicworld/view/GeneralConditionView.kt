/*
 * Screen contract that receives general-condition text as one string to display.
 */
package com.garrino.toeicworld.view

interface GeneralConditionView : LoadDataView {

    fun renderGeneralCondition(content: String)

}
