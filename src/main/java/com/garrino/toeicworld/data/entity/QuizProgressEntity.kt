/*
 * Holds a quiz's progress as a score out of scoreTotal, linked by parentId.
 */
package com.garrino.toeicworld.data.entity

class QuizProgressEntity(
        val id: Int,
        val parentId: Int,
        val score: Float,
        val scoreTotal: Float)
