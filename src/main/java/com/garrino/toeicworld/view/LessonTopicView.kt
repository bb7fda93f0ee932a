/*
 * Screen contract that receives the topic items to display, with LoadDataView's loading and error
 * callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.TopicLessonItemModel

interface LessonTopicView : LoadDataView {

    fun renderTopicList(topicList: List<TopicLessonItemModel>)

}
