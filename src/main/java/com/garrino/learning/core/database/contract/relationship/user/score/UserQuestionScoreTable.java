package com.garrino.learning.core.database.contract.relationship.user.score;

/**
 * Column names of the score_question_user table: a user's score on a question of a quiz.
 */
public final class UserQuestionScoreTable {

    private UserQuestionScoreTable() {
        throw new IllegalAccessError("Utility class");
    }

    public static String getUserId() {
        return "user_id";
    }

    public static String getQuizId() {
        return "quiz_id";
    }

    public static String getQuestionId() {
        return "question_id";
    }
}
