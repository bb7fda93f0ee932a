/*
 * Maps a user name to a user row id, inserting the row on first use, and lists that user's latest
 * quiz scores. The constructor resolves the id before the superclass stores it, so each instance
 * refers to an existing row.
 */
package com.garrino.learning.core.data;

import android.content.ContentValues;

import com.garrino.learning.core.data.common.QuizType;
import com.garrino.learning.core.database.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user of that name, added to the database the first time it is asked for.
 */
public class UserEntityDataBase extends EntityDataBase {

    private static final Object LOCK = new Object();

    public UserEntityDataBase(final String name) {
        super("user", idOf(name));
    }

    private static int idOf(final String name) {
        // The lock makes the lookup and the insert one step for this class, so two threads asking
        // for a new name do not both insert it.
        synchronized (LOCK) {
            final Double id = queryNumber("SELECT id FROM user WHERE name = ?", name);
            if (id != null) {
                return id.intValue();
            }
            final ContentValues values = new ContentValues();
            values.put("name", name);
            // insertOrThrow throws instead of returning -1, and the long row id is narrowed to
            // int.
            return (int) db().insertOrThrow("user", null, values);
        }
    }

    /**
     * The user's latest score on each of those quizzes that has one, oldest first.
     */
    public List<ScoreDataBase> getScores(final QuizType quizType, final Integer[] quizIds) {
        final List<ScoreDataBase> scores = new ArrayList<>();
        if (quizIds.length == 0) {
            return scores;
        }
        final StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < quizIds.length; i++) {
            placeholders.append(",?");
        }
        // The user id binds the first placeholder and the quiz ids the rest; for quizIds {3, 5}
        // the arguments are userId, 3, 5.
        final Object[] values = new Object[quizIds.length + 1];
        values[0] = getId();
        System.arraycopy(quizIds, 0, values, 1, quizIds.length);
        // The inner query keeps the highest score id per quiz, which is the most recently inserted
        // score.
        for (int scoreId : queryIds("SELECT id FROM score_quiz_user WHERE id IN (SELECT MAX(id) FROM score_quiz_user"
                + " WHERE user_id = ? AND quiz_id" + SQLiteHelper.inToString(placeholders.toString()) + "GROUP BY quiz_id) ORDER BY id", values)) {
            scores.add(new ScoreDataBase(scoreId));
        }
        return scores;
    }
}
