/*
 * Groups a quiz id and name with its Score entries, kept in a mutable ArrayList.
 */
package com.garrino.toeicworld.domain.user

class QuizScore (
    val quizId: Int,
    val quizName: String,
    val scores: ArrayList<Score>
)
