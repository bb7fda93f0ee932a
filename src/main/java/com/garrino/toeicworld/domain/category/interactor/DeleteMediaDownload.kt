/*
 * Wraps CategoryRepository.deleteMediaDownload as a use case, passing the category id and dimens
 * array through unchanged and returning its Boolean Single.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.repository.CategoryRepository

import io.reactivex.rxjava3.core.Single

class DeleteMediaDownload(private val categoryRepository: CategoryRepository) {

    fun buildUseCaseSingle(
        id: Int,
        dimens: IntArray
    ): Single<Boolean> = categoryRepository.deleteMediaDownload(
        id,
        dimens
    )
}
