package com.garrino.toeicworld.domain.lesson

/**
 * an item of the lesson
 */
data class LinkedQuiz(
    val id: Int,
    val name: String,
    val status: Lesson.Status,
    val isPremiumAccess: Boolean,
)
