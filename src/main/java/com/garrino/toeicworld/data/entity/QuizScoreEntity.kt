/*
 * Records one user's quiz score and its maximum; id starts null.
 */
package com.garrino.toeicworld.data.entity

class QuizScoreEntity(
        val userId: Int,
        val quizId: Int,
        val createdAt: Int,
        val score: Float,
        val scoreMax: Float){

    var id: Int? = null

}
