/*
 * Bridges the question domain repository to QuestionDataStore. A question is fetched by id and
 * mapped with the user and quiz ids, and a chosen answer list is saved through the store.
 */
package com.garrino.toeicworld.data.repository

import com.garrino.toeicworld.data.database.QuestionDataStore
import com.garrino.toeicworld.data.mapper.questionMapper
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.question.repository.QuestionRepository

import io.reactivex.rxjava3.core.Single

class QuestionDataRepository: QuestionRepository {
    private val questionDataStore = QuestionDataStore()

    override fun getQuestion(userId: Int, questionId: Int, quizId: Int): Single<Question> {
        // Only questionId reaches the store; userId and quizId are applied afterwards by
        // questionMapper.
        return questionDataStore.getQuestion(questionId).map {
            questionMapper(userId, it, quizId)
        }
    }

    override fun setAnswerList(
        userId: Int,
        questionId: Int,
        quizId: Int,
        answerIdList: List<Int>
    ): Single<Boolean> {
        return questionDataStore.setAnswers(userId, questionId, quizId, answerIdList)
    }

}
