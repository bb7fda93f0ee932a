package com.garrino.learning.core.data;

import com.garrino.learning.core.data.common.QuizType;

/**
 * An answer of a subquestion. For a MISSING_WORD subquestion the placeholder names the gap
 * ("[index1]") it fills.
 */
public class AnswerDataBase extends EntityDataBase {

    AnswerDataBase(final int id) {
        super("answer", id);
    }

    public String getText() {
        return getText("text");
    }

    public boolean isValid() {
        return getInt("is_valid") != 0;
    }

    public String getPlaceholder() {
        return getText("placeholder");
    }

    public boolean isSelectedByUser(final int userId, final QuizType quizType, final int quizId) {
        final Double count = queryNumber("SELECT COUNT(*) FROM answer_user WHERE user_id = ? AND quiz_id = ? AND answer_id = ?",
                userId, quizId, getId());
        return count != null && count > 0;
    }
}
