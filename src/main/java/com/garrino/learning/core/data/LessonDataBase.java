/*
 * Reads a lesson row lazily through EntityDataBase and answers per-user questions from the
 * lesson_user table. getQuizzes turns lesson_quiz ids into QuizDataBase objects in ascending id
 * order, and getStatus and setStatus share the Status ordinal kept in lesson_user.status.
 */
package com.garrino.learning.core.data;

import android.content.ContentValues;

import com.garrino.learning.core.data.common.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson: its HTML content, its linked quizzes and the user's status in it.
 */
public class LessonDataBase extends EntityDataBase {

    public LessonDataBase(final int id) {
        super("lesson", id);
    }

    public String getName() {
        return getText("name");
    }

    public String getContent() {
        return getText("content");
    }

    public List<QuizDataBase> getQuizzes() {
        final List<QuizDataBase> quizzes = new ArrayList<>();
        for (int quizId : queryIds("SELECT quiz_id FROM lesson_quiz WHERE lesson_id = ? ORDER BY quiz_id", getId())) {
            quizzes.add(new QuizDataBase(quizId));
        }
        return quizzes;
    }

    public Status getStatus(final int userId) {
        final Double status = queryNumber("SELECT status FROM lesson_user WHERE user_id = ? AND lesson_id = ?", userId, getId());
        // With no lesson_user row the status is NOT_DEFINED; a stored 2, for example, maps to
        // PROGRESS, and a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return status == null ? Status.NOT_DEFINED : Status.values()[status.intValue()];
    }

    public boolean setStatus(final int userId, final Status status) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        // setUserRow updates the user's existing row, or inserts one with user_id and lesson_id
        // added.
        return setUserRow("lesson_user", "lesson_id", userId, getId(), values);
    }
}
