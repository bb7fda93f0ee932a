/*
 * Fetches the one toeic Quiz for a user and category by forwarding both ids to
 * CategoryRepository.getToeic.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.repository.CategoryRepository
import com.garrino.toeicworld.domain.quiz.Quiz

import io.reactivex.rxjava3.core.Single

class GetToeic (private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(userId: Int, categoryId: Int): Single<Quiz> =
        categoryRepository.getToeic(userId, categoryId)

}
