/*
 * Exposes CategoryRepository.getDownloadInfo as a use case; the id given to buildUseCaseSingle is
 * the category id, and the repository's Single is returned untouched.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.CategoryDownloadInfo
import com.garrino.toeicworld.domain.category.repository.CategoryRepository

import io.reactivex.rxjava3.core.Single

class GetDownloadInfo(private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(id: Int): Single<CategoryDownloadInfo> =
        categoryRepository.getDownloadInfo(id)
}
