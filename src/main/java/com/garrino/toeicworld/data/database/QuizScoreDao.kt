/*
 * Room DAO that inserts quiz_score rows and reads a user's latest score for each quiz.
 */
package com.garrino.toeicworld.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garrino.toeicworld.data.entity.QuizScoreEntity

@Dao
interface QuizScoreDao {

    @Insert
    fun insert(quizScore: QuizScoreEntity): Long

    @Query("""
        SELECT last.*
        FROM quiz_score last
        INNER JOIN (
        SELECT quiz_id, max(id) AS id
        FROM quiz_score
        WHERE user_id = :userId
        AND quiz_id IN (:quizId)
        GROUP BY quiz_id
        ) maxId ON last.user_id = :userId AND last.quiz_id = maxId.quiz_id AND last.id = maxId.id
        """)
    /**
     * The subquery keeps the largest id for each requested quiz, and the join returns that full
     * row. So quiz 2 with ids 3 and 7 yields row 7, and a quiz with no rows is absent from the
     * result.
     */
    fun getLast(userId: Int, quizId: IntArray): List<QuizScoreEntity>
}
