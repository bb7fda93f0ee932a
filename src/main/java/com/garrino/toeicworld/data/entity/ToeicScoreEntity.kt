/*
 * Stores one user's result on a full test, with a score and a maximum for each of the seven parts
 * and a creation time. The id stays null until it is assigned after construction.
 */
package com.garrino.toeicworld.data.entity

class ToeicScoreEntity(
        val userId: Int,
        val quizId: Int,
        val createdAt: Int,
        val scorePart1: Float,
        val scoreMaxPart1: Float,
        val scorePart2: Float,
        val scoreMaxPart2: Float,
        val scorePart3: Float,
        val scoreMaxPart3: Float,
        val scorePart4: Float,
        val scoreMaxPart4: Float,
        val scorePart5: Float,
        val scoreMaxPart5: Float,
        val scorePart6: Float,
        val scoreMaxPart6: Float,
        val scorePart7: Float,
        val scoreMaxPart7: Float)
{
    var id: Int? = null
}
