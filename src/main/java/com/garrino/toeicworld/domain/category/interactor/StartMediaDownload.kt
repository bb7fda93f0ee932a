/*
 * Starts a category's media download through CategoryRepository.startMediaDownload and hands back
 * its Boolean Single.
 */
package com.garrino.toeicworld.domain.category.interactor

import com.garrino.toeicworld.domain.category.repository.CategoryRepository

import io.reactivex.rxjava3.core.Single

class StartMediaDownload(private val categoryRepository: CategoryRepository) {

    /**
     * All four arguments pass straight through in the same order; none is checked or changed here.
     */
    fun buildUseCaseSingle(
        id: Int,
        channelId: String,
        title: String,
        dimens: IntArray
    ): Single<Boolean> = categoryRepository.startMediaDownload(
        id,
        channelId,
        title,
        dimens
    )
}
