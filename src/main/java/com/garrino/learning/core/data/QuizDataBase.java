package com.garrino.learning.core.data;

import android.content.ContentValues;

import com.garrino.learning.core.data.common.Status;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A quiz, its questions (in id order) and the user's state in it.
 */
public class QuizDataBase extends EntityDataBase {

    public QuizDataBase(final int id) {
        super("quiz", id);
    }

    public String getName() {
        return getText("name");
    }

    public List<CategoryDataBase> getCategories() {
        final List<CategoryDataBase> categories = new ArrayList<>();
        for (int categoryId : queryIds("SELECT category_id FROM quiz_category WHERE quiz_id = ? ORDER BY category_id", getId())) {
            categories.add(new CategoryDataBase(categoryId));
        }
        return categories;
    }

    public List<QuestionDataBase> getQuestions() {
        final List<QuestionDataBase> questions = new ArrayList<>();
        for (int questionId : queryIds("SELECT question_id FROM quiz_question WHERE quiz_id = ? ORDER BY question_id", getId())) {
            questions.add(new QuestionDataBase(questionId));
        }
        return questions;
    }

    public int getQuestionCount() {
        final Double count = queryNumber("SELECT COUNT(*) FROM quiz_question WHERE quiz_id = ?", getId());
        return count == null ? 0 : count.intValue();
    }

    /**
     * The last score recorded for this quiz, 0 when none.
     */
    public float getScore() {
        final Double score = queryNumber("SELECT value FROM score_quiz_user WHERE quiz_id = ? ORDER BY id DESC LIMIT 1", getId());
        return score == null ? 0f : score.floatValue();
    }

    /**
     * The most a user can score: the points of every subquestion of every question.
     */
    public float getTotalScore() {
        final Double total = queryNumber("SELECT SUM(subquestion.score) FROM quiz_question"
                + " JOIN subquestion ON subquestion.question_id = quiz_question.question_id WHERE quiz_question.quiz_id = ?", getId());
        return total == null ? 0f : total.floatValue();
    }

    public Status getStatus(final int userId) {
        final Double status = queryNumber("SELECT status FROM quiz_user WHERE user_id = ? AND quiz_id = ?", userId, getId());
        return status == null ? Status.NOT_DEFINED : Status.values()[status.intValue()];
    }

    public boolean setStatus(final int userId, final Status status) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        return setUserRow("quiz_user", "quiz_id", userId, getId(), values);
    }

    /**
     * The sum of the user's question scores in the current attempt.
     */
    public float getCurrentScore(final int userId) {
        final Double score = queryNumber("SELECT SUM(score) FROM score_question_user WHERE user_id = ? AND quiz_id = ?", userId, getId());
        return score == null ? 0f : score.floatValue();
    }

    /**
     * The question the user was last on, -1 when none.
     */
    public int getCurrentQuestionId(final int userId) {
        final Double questionId = queryNumber("SELECT current_question_id FROM quiz_user WHERE user_id = ? AND quiz_id = ?", userId, getId());
        return questionId == null ? -1 : questionId.intValue();
    }

    /**
     * Records the question the user is on; the quiz is then in progress.
     */
    public boolean setCurrentQuestionId(final int userId, final int questionId) {
        final ContentValues values = new ContentValues();
        values.put("current_question_id", questionId);
        values.put("status", Status.PROGRESS.ordinal());
        return setUserRow("quiz_user", "quiz_id", userId, getId(), values);
    }

    /**
     * Forgets the current attempt: the user's answers, question scores and current question. The
     * status and the score history stay.
     */
    public boolean deleteCurrentState(final int userId) {
        final String[] args = args(userId, getId());
        db().delete("answer_user", "user_id = ? AND quiz_id = ?", args);
        db().delete("score_question_user", "user_id = ? AND quiz_id = ?", args);
        final ContentValues values = new ContentValues();
        values.putNull("current_question_id");
        db().update("quiz_user", values, "user_id = ? AND quiz_id = ?", args);
        return true;
    }

    /**
     * Adds a score to the user's history for this quiz.
     */
    public boolean addScore(final int userId, final float value) {
        final ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("quiz_id", getId());
        values.put("value", value);
        values.put("created_at", System.currentTimeMillis() / 1000);
        return db().insert("score_quiz_user", null, values) != -1;
    }

    /**
     * The media of the quiz's questions whose mime type matches the LIKE pattern.
     */
    public Set<MediaDataBase> getMediasForDownload(final String mimeTypePattern) {
        final Set<MediaDataBase> medias = new LinkedHashSet<>();
        for (int mediaId : queryIds("SELECT DISTINCT media.id FROM quiz_question"
                + " JOIN question_media ON question_media.question_id = quiz_question.question_id"
                + " JOIN media ON media.id = question_media.media_id"
                + " WHERE quiz_question.quiz_id = ? AND media.mime_type LIKE ? ORDER BY media.id", getId(), mimeTypePattern)) {
            medias.add(new MediaDataBase(mediaId));
        }
        return medias;
    }
}
