package com.garrino.learning.core.data;

import com.garrino.learning.core.data.common.QuizType;

import java.util.ArrayList;
import java.util.List;

/**
 * A question: its subquestions (in id order), its media and the user's score on it.
 */
public class QuestionDataBase extends EntityDataBase {

    public QuestionDataBase(final int id) {
        super("question", id);
    }

    public List<SubQuestionDataBase> getSubQuestions() {
        final List<SubQuestionDataBase> subQuestions = new ArrayList<>();
        for (int subQuestionId : queryIds("SELECT id FROM subquestion WHERE question_id = ? ORDER BY id", getId())) {
            subQuestions.add(new SubQuestionDataBase(subQuestionId));
        }
        return subQuestions;
    }

    public List<MediaDataBase> getMedias() {
        final List<MediaDataBase> medias = new ArrayList<>();
        for (int mediaId : queryIds("SELECT media_id FROM question_media WHERE question_id = ? ORDER BY media_id", getId())) {
            medias.add(new MediaDataBase(mediaId));
        }
        return medias;
    }

    /**
     * The user's score on this question in the quiz, 0 when not answered.
     */
    public float getScore(final int userId, final QuizType quizType, final int quizId) {
        final Double score = queryNumber("SELECT score FROM score_question_user WHERE user_id = ? AND quiz_id = ? AND question_id = ?",
                userId, quizId, getId());
        return score == null ? 0f : score.floatValue();
    }
}
