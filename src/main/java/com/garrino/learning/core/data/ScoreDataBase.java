package com.garrino.learning.core.data;

/**
 * A score of the user's history: what the user scored on a quiz.
 */
public class ScoreDataBase extends EntityDataBase {

    ScoreDataBase(final int id) {
        super("score_quiz_user", id);
    }

    public QuizDataBase getQuiz() {
        return new QuizDataBase(getInt("quiz_id"));
    }

    public float getValue() {
        return getFloat("value");
    }
}
