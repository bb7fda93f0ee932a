/*
 * Lesson entity whose id is passed to EntityLearning; every other field is a read-only property.
 */
package com.garrino.toeicworld.domain.lesson

import com.garrino.toeicworld.domain.EntityLearning

class Lesson(
    id: Int,
    val name: String,
    val content: String,
    val status: Status,
    val isPremiumAccess: Boolean,
    val subTopicQuizzes: List<LinkedQuiz>
) : EntityLearning(id) {

    /**
     * LinkedQuiz also types its status as Lesson.Status.
     */
    enum class Status {
        NOT_DEFINED,
        READY,
        PROGRESS,
        END,
    }
}
