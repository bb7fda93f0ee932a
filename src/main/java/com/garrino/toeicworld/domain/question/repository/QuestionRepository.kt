/*
 * Contract behind the question use cases: it loads one question and stores its answer ids, both
 * scoped by user and quiz.
 */
package com.garrino.toeicworld.domain.question.repository

import com.garrino.toeicworld.domain.question.Question
import io.reactivex.rxjava3.core.Single

interface QuestionRepository {
    fun getQuestion(userId: Int, questionId: Int, quizId: Int): Single<Question>
    fun setAnswerList(userId: Int, questionId: Int, quizId: Int, answerIdList: List<Int>): Single<Boolean>
}
