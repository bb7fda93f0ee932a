/*
 * Room DAO that inserts toeic_score rows and reads a user's latest TOEIC scores, either one per
 * quiz or for a single quiz.
 */
package com.garrino.toeicworld.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garrino.toeicworld.data.entity.ToeicScoreEntity

@Dao
interface ToeicScoreDao {

    @Insert
    fun insert(toeicScore: ToeicScoreEntity): Long

    /**
     * This returns the latest row (largest id) per quiz_id for the user, ordered by date.
     */
    @Query("""
        SELECT * FROM toeic_score
        WHERE id IN (SELECT max(id) FROM toeic_score WHERE user_id = :userId GROUP BY quiz_id)
        ORDER BY created_at
    """)
    fun getLast(userId: Int): List<ToeicScoreEntity>

    @Query("""
        SELECT * FROM toeic_score
        WHERE user_id = :userId
        AND quiz_id = :quizId
        ORDER BY created_at desc
        LIMIT 1
    """)
    /**
     * Unlike the overload above, this picks the latest row by created_at rather than by id, and it
     * returns null when the user has no score for the quiz.
     */
    fun getLast(userId: Int, quizId: Int): ToeicScoreEntity?
}
