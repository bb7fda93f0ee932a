/*
 * Holds the display data for one topic row and builds it from a LessonTopicCategory, turning the
 * count of lessons read into a whole percentage. equals compares every constructor value, so two
 * models with the same id but different counts or progress are not equal.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.category.LessonTopicCategory

class TopicLessonItemModel(
        id: Int,
        val name: String,
        val nbLessons: Int = 0,
        val nbLessonsPremium: Int = 0,
        val progress: Int = 0,
        val imageId: String? = null
) : EntityLearningModel(id) {

    override fun equals(other: Any?): Boolean {
        return if (other is TopicLessonItemModel) {
            this.id == other.id && this.name == other.name &&
                    this.nbLessons == other.nbLessons &&
                    this.nbLessonsPremium == other.nbLessonsPremium &&
                    this.progress == other.progress &&
                    this.imageId == other.imageId
        } else {
            false
        }
    }

}

fun topicLessonItemModelMapper(topicCategory: LessonTopicCategory): TopicLessonItemModel {
    // Progress is lessons read times 100 divided by the total, truncated: 3 of 7 gives 42.857,
    // which becomes 42. When nbLesson is 0, the float division gives NaN for 0 read, which toInt
    // turns into 0, or infinity otherwise, which toInt turns into Int.MAX_VALUE.
    return TopicLessonItemModel(topicCategory.id, topicCategory.name, topicCategory.nbLesson, topicCategory.nbLessonPremium,
            (topicCategory.nbLessonRead * 100.0f / topicCategory.nbLesson).toInt(), topicCategory.imageId)
}
