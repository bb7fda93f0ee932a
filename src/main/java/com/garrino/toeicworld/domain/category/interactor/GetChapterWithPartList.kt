/*
 * Delegates to CategoryRepository.getCategoryList, forwarding userId and id as the categoryId, and
 * returns its Single list of Category unchanged.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.Category
import com.garrino.toeicworld.domain.category.repository.CategoryRepository

import io.reactivex.rxjava3.core.Single

class GetChapterWithPartList(private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(
        userId: Int,
        id: Int
    ): Single<List<Category>> = categoryRepository.getCategoryList(userId, id)

}
