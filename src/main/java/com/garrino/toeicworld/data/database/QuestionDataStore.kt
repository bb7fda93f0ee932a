/*
 * Records a user's answers to one question of a quiz, along with the score they earn. setAnswers
 * hands the selected ids to setUserAnswers, which walks the question's sub-questions. For
 * missing-word sub-questions it stores an answer_user row for each selected answer. It sums the
 * earned score and passes the total to setUserQuestionScore, which updates or inserts one
 * score_question_user row keyed by user, quiz and question. The emitted Boolean reflects only that
 * score write.
 */
package com.garrino.toeicworld.data.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.garrino.learning.core.config.LearningManager
import com.garrino.learning.core.data.QuestionDataBase
import com.garrino.learning.core.data.SubQuestionDataBase
import com.garrino.learning.core.data.common.QuizType
import com.garrino.learning.core.database.SQLiteHelper
import com.garrino.learning.core.database.contract.relationship.user.score.UserQuestionScoreTable
import io.reactivex.rxjava3.core.Single

class QuestionDataStore {
    fun getQuestion(questionId: Int): Single<QuestionDataBase> = Single.create { emitter ->
        val question = QuestionDataBase(questionId)

        if (!emitter.isDisposed) {
            emitter.onSuccess(question)
        }
    }

    fun setAnswers(
        userId: Int,
        questionId: Int,
        quizId: Int,
        answerIdList: List<Int>
    ): Single<Boolean> = Single.create { emitter ->
        val question = QuestionDataBase(questionId)

        // The whole id list goes to every sub-question; missing-word ones keep only the ids found
        // among their own answers.
        val result = setUserAnswers(question, userId, quizId, answerIdList)

        if (!emitter.isDisposed) {
            emitter.onSuccess(result)
        }
    }

    private fun setUserAnswers(
        questionDataBase: QuestionDataBase,
        userId: Int,
        quizId: Int,
        answersId: List<Int>
    ): Boolean {
        // Accumulates partial credit from missing-word sub-questions and whole scores from the
        // others.
        var scoreValid = 0.0f

        for (subQuestionDataBase in questionDataBase.subQuestions) {

            if (subQuestionDataBase.type == SubQuestionDataBase.Type.MISSING_WORD) {

                // each "[index" marker in the text is one missing word
                val matches = subQuestionDataBase.text.split("[index")

                // For example "I [index1] to [index2]" splits into three pieces, giving
                // missingCount 2.
                val missingCount = matches.size - 1
                val goodAnswersIds = ArrayList<Int>()
                val userGoodAnswersId = ArrayList<Int>()

                for (answerDataBase in subQuestionDataBase.answers) {
                    // Every selected answer is stored, valid or not; a valid one earns the
                    // sub-question's score divided by missingCount, so with score 2.0 and two
                    // blanks each correct blank adds 1.0.
                    if (answersId.contains(answerDataBase.id)) {
                        setUserAnswerId(subQuestionDataBase, userId, quizId, answerDataBase.id)
                        userGoodAnswersId.add(answerDataBase.id)
                        if (answerDataBase.isValid) {
                            scoreValid += subQuestionDataBase.score / missingCount
                        }
                    }
                    if (answerDataBase.isValid) {
                        goodAnswersIds.add(answerDataBase.id)
                    }
                }
            } else {
                // Other sub-question types earn their whole score or nothing, depending on isValid
                // under the ALL_ANSWERS_BAD_ANSWER_NOT_AUTHORIZE mode.
                if (subQuestionDataBase.isValid(
                        userId,
                        QuizType.STORED,
                        quizId,
                        answersId,
                        SubQuestionDataBase.Validate.ALL_ANSWERS_BAD_ANSWER_NOT_AUTHORIZE
                    )
                ) {
                    scoreValid += subQuestionDataBase.score
                }
            }
        }

        return setUserQuestionScore(questionDataBase, userId, quizId, scoreValid)
    }

    /**
     * Upserts by hand: a lookup on user, quiz and question decides between updating the existing
     * score and inserting a new row.
     */
    private fun setUserQuestionScore(
        questionDataBase: QuestionDataBase,
        userId: Int,
        quizId: Int,
        scoreValid: Float
    ): Boolean {
        val whereClause = UserQuestionScoreTable.getUserId() + " =? "
        val quizIdWhereClause = UserQuestionScoreTable.getQuizId()
        val request =
            SQLiteHelper.query(
                UserQuestionScoreTable.getUserId(),
                "score_question_user",
                whereClause + " AND " + quizIdWhereClause + " =? " + " AND " + UserQuestionScoreTable.getQuestionId() + " =? "
            )

        val cursor = LearningManager.rawQuery(
            request,
            arrayOf(
                "" + userId,
                "" + quizId,
                "" + questionDataBase.id
            )
        )

        // Holds either the update's affected-row count or the insert's result, so the final > 0
        // test covers both paths.
        var valueInserted: Long = -1

        val columnValues = ContentValues()

        columnValues.put("score", scoreValid)

        if (cursor.moveToFirst()) {
            // Only the score column changes; the key columns already match the where clause.
            valueInserted = LearningManager.update(
                "score_question_user",
                columnValues,
                whereClause + " AND " + quizIdWhereClause + " =? " + " AND " + UserQuestionScoreTable.getQuestionId() + " =? ",
                arrayOf("" + userId, "" + quizId, "" + questionDataBase.id)
            ).toLong()
        } else {

            // Key columns are added only for the insert, so the next lookup finds this row and
            // updates it.
            columnValues.put("user_id", userId)
            columnValues.put("quiz_id", quizId)
            columnValues.put("question_id", questionDataBase.id)

            // CONFLICT_FAIL makes a constraint violation fail the statement instead of replacing a
            // row.
            valueInserted = LearningManager.insert(
                "score_question_user",
                columnValues,
                SQLiteDatabase.CONFLICT_FAIL
            )
        }
        cursor.close()
        return valueInserted > 0
    }

    /**
     * Stores one selected answer for a sub-question under the given user and quiz.
     */
    private fun setUserAnswerId(
        subQuestionDataBase: SubQuestionDataBase,
        userId: Int,
        quizId: Int,
        answerId: Int
    ): Boolean {
        val contentValues = ContentValues()
        contentValues.put("user_id", userId)
        contentValues.put("quiz_id", quizId)
        contentValues.put("subquestion_id", subQuestionDataBase.id)
        contentValues.put("answer_id", answerId)

        return LearningManager.insert(
            "answer_user",
            contentValues,
            SQLiteDatabase.CONFLICT_FAIL
        ) > 0
    }
}
