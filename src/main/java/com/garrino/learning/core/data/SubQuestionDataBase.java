package com.garrino.learning.core.data;

import android.content.ContentValues;

import com.garrino.learning.core.data.common.QuizType;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a question that is answered and scored: a choice among answers (BASIC) or a text with
 * gaps to fill (MISSING_WORD, each gap written "[indexN]" and matched by the answers'
 * placeholders).
 */
public class SubQuestionDataBase extends EntityDataBase {

    public enum Type {
        BASIC,
        MISSING_WORD
    }

    public enum Subtype {
        SINGLE_VALID_ANSWER_TO_SUCCEED,
        ALL_VALID_ANSWERS_TO_SUCCEED
    }

    public enum Validate {
        /**
         * Every valid answer is chosen and no invalid one.
         */
        ALL_ANSWERS_BAD_ANSWER_NOT_AUTHORIZE
    }

    SubQuestionDataBase(final int id) {
        super("subquestion", id);
    }

    public String getText() {
        return getText("text");
    }

    public Type getType() {
        return Type.valueOf(getText("type"));
    }

    public Subtype getSubtype() {
        return Subtype.valueOf(getText("subtype"));
    }

    public float getScore() {
        return getFloat("score");
    }

    public List<AnswerDataBase> getAnswers() {
        final List<AnswerDataBase> answers = new ArrayList<>();
        for (int answerId : queryIds("SELECT id FROM answer WHERE subquestion_id = ? ORDER BY id", getId())) {
            answers.add(new AnswerDataBase(answerId));
        }
        return answers;
    }

    public List<ExplanationDataBase> getExplanations() {
        final List<ExplanationDataBase> explanations = new ArrayList<>();
        for (int explanationId : queryIds("SELECT id FROM explanation WHERE subquestion_id = ? ORDER BY id", getId())) {
            explanations.add(new ExplanationDataBase(explanationId));
        }
        return explanations;
    }

    /**
     * Records which of this subquestion's answers are among the chosen ones (answerIds may hold
     * the answers of the whole question) and tells whether the choice succeeds.
     */
    public boolean isValid(final int userId, final QuizType quizType, final int quizId, final List<Integer> answerIds, final Validate validate) {
        boolean valid = true;
        for (AnswerDataBase answer : getAnswers()) {
            final boolean chosen = answerIds.contains(answer.getId());
            if (chosen) {
                final ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("quiz_id", quizId);
                values.put("subquestion_id", getId());
                values.put("answer_id", answer.getId());
                db().insert("answer_user", null, values);
            }
            if (chosen != answer.isValid()) {
                valid = false;
            }
        }
        return valid;
    }
}
