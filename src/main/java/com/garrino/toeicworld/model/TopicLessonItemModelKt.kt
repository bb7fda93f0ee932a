package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.category.LessonTopicCategory

fun topicLessonItemModelMapper(topicCategory: LessonTopicCategory): TopicLessonItemModel {
    // The percentage read is truncated: 3 of 8 lessons gives 37.
    return TopicLessonItemModel(topicCategory.id, topicCategory.name, topicCategory.nbLesson, topicCategory.nbLessonPremium,
            (topicCategory.nbLessonRead * 100.0f / topicCategory.nbLesson).toInt(), topicCategory.imageId)
}
