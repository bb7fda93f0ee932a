package com.garrino.learning.core.database.contract.relationship.quiz;

/**
 * Column names of the quiz_category table, which puts quizzes in categories.
 */
public final class QuizCategoryTable {

    private QuizCategoryTable() {
        throw new IllegalAccessError("Utility class");
    }

    public static String getQuizId() {
        return "quiz_id";
    }

    public static String getCategoryId() {
        return "category_id";
    }
}
