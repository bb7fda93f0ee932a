/*
 * Delegates to CategoryRepository.getQuizList with userId and id as the category id, returning
 * that Single list of quizzes unchanged.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.repository.CategoryRepository
import com.garrino.toeicworld.domain.quiz.Quiz

import io.reactivex.rxjava3.core.Single

class GetQuizList(private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(userId: Int, id: Int): Single<List<Quiz>> =
        categoryRepository.getQuizList(userId, id)

}
