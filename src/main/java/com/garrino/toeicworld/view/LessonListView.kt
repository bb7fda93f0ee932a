/*
 * Screen contract that receives the lesson items to display, with LoadDataView's loading and error
 * callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.LessonItemModel

interface LessonListView : LoadDataView {

    fun renderLessonList(lessonList: List<LessonItemModel>)
}
