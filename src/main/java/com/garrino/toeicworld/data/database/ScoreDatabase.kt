/*
 * Room database holding the quiz and TOEIC score tables, created once per process and handed out
 * through getInstance.
 */
package com.garrino.toeicworld.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garrino.toeicworld.data.entity.QuizScoreEntity
import com.garrino.toeicworld.data.entity.ToeicScoreEntity

@Database(entities = [
    QuizScoreEntity::class,
    ToeicScoreEntity::class],
    version = 1,
    exportSchema = false
)
abstract class ScoreDatabase : RoomDatabase() {

    abstract fun getQuizScoreDao(): QuizScoreDao
    abstract fun getToeicScoreDao(): ToeicScoreDao

    companion object {
        /**
         * Volatile so a database set by one thread is seen by other threads that read it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: ScoreDatabase? = null

        fun getInstance(context: Context): ScoreDatabase {
            if (INSTANCE == null) {
                synchronized(ScoreDatabase::class) {
                    // Checked again under the lock so two threads that both saw null build only
                    // one database. The application context keeps the singleton from holding the
                    // caller's context.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext, ScoreDatabase::class.java, "score.db")
                            .build()
                }
            }
            return INSTANCE!!
        }
    }
}
