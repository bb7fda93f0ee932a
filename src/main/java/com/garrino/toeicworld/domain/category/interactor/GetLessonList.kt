/*
 * Returns, as a Single, the lessons that getLessonList yields for one user and category; both ids
 * are forwarded unchanged.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.repository.CategoryRepository
import com.garrino.toeicworld.domain.lesson.Lesson

import io.reactivex.rxjava3.core.Single

class GetLessonList(private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(userId: Int, categoryId: Int): Single<List<Lesson>> =
        categoryRepository.getLessonList(userId, categoryId)

}
