package com.garrino.learning.core.database.contract.relationship.user.quiz;

/**
 * Column names of the quiz_user table: a user's status (a Status ordinal) and current question in
 * a quiz.
 */
public final class UserQuizTable {

    private UserQuizTable() {
        throw new IllegalAccessError("Utility class");
    }

    public static String getQuizId() {
        return "quiz_id";
    }

    public static String getUserId() {
        return "user_id";
    }

    public static String getStatus() {
        return "status";
    }
}
