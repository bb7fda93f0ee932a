package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.lesson.Lesson

/**
 * Data class, so equality uses all four fields, not just id.
 */
data class LessonItemModel(val id: Int, val name: String, val status: Lesson.Status, val isPremium: Boolean)
