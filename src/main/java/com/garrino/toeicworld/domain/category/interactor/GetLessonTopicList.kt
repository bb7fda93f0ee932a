/*
 * Fetches a category's lesson topic list for a user through CategoryRepository.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.LessonTopicCategory
import com.garrino.toeicworld.domain.category.repository.CategoryRepository

import io.reactivex.rxjava3.core.Single

class GetLessonTopicList (private val categoryRepository: CategoryRepository) {
    /**
     * Named buildUseCase rather than buildUseCaseSingle, though it likewise returns the
     * repository's Single unchanged.
     */
    fun buildUseCase(userId: Int, id: Int): Single<List<LessonTopicCategory>> {
        return categoryRepository.getLessonTopicList(userId, id)
    }
}
