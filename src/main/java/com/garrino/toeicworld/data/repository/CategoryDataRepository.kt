/*
 * Reads categories, lesson topics, lessons, quizzes and media records from a CategoryDataStore and
 * maps them to domain objects for a given user id. getCategoryList walks two levels: first the
 * sub-categories of the requested category, then each of those sub-categories' own children, each
 * child mapped together with its parent. Media download and deletion go through AssetManager, and
 * both build their media list with downloadMediasForQuiz. Passing the same dimens to both
 * therefore yields matching entries.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.learning.core.data.MediaDataBase
import com.garrino.toeicworld.data.database.CategoryDataStore
import com.garrino.toeicworld.data.mapper.categoryDownloadInfoMapper
import com.garrino.toeicworld.data.mapper.categoryMapper
import com.garrino.toeicworld.data.mapper.lessonTopicCategoryMapper
import com.garrino.toeicworld.data.mapper.lessonListMapper
import com.garrino.toeicworld.data.mapper.quizListMapper
import com.garrino.toeicworld.data.mapper.quizMapper
import com.garrino.toeicworld.data.utils.isMimeTypeImage
import com.garrino.toeicworld.domain.category.Category
import com.garrino.toeicworld.domain.category.CategoryDownloadInfo
import com.garrino.toeicworld.domain.category.LessonTopicCategory
import com.garrino.toeicworld.domain.category.repository.CategoryRepository
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.quiz.Quiz
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Contains the data repository business logic for [CategoryRepository]
 */
class CategoryDataRepository(val context: Context) : CategoryRepository {

    internal val categoryDataStore = CategoryDataStore()

    /**
     * Example: category 1 has sub-categories A and B, A has children a1 and a2, and B has none.
     * The result is [a1 with A, a2 with A], and a parent with no children adds nothing.
     * Observable.flatMap merges the inner streams, so their order is not guaranteed if the store
     * emits asynchronously.
     */
    override fun getCategoryList(userId: Int, categoryId: Int): Single<List<Category>> {
        return categoryDataStore.getSubCategoryList(categoryId)
            .flatMap { parentCategoryDataBaseList ->
                Observable.fromIterable(parentCategoryDataBaseList)
                    .flatMap { parentCategoryDataBase ->
                        categoryDataStore.getSubCategoryList(parentCategoryDataBase.id)
                            .flatMapObservable { childCategoryDataBaseList ->
                                Observable.fromIterable(childCategoryDataBaseList)
                                    .map {
                                        categoryMapper(
                                            userId,
                                            parentCategoryDataBase,
                                            it
                                        )
                                    }
                            }
                    }.toList()
            }
    }

    override fun getLessonTopicList(
        userId: Int,
        categoryId: Int
    ): Single<List<LessonTopicCategory>> {
        // Each lesson sub-category is mapped one by one with the user id and collected back into a
        // single list.
        return categoryDataStore.getLessonSubCategoryList(categoryId)
            .flatMap { lessonTopicCategoryList ->
                Observable.fromIterable(lessonTopicCategoryList)
                    .map { lessonTopicCategoryMapper(userId, it) }
                    .toList()
            }
    }

    override fun getQuizList(userId: Int, categoryId: Int): Single<List<Quiz>> {
        return categoryDataStore.getQuizList(categoryId)
            .map { quizDataBaseList -> quizListMapper(userId, quizDataBaseList) }
    }

    override fun getLessonList(userId: Int, categoryId: Int): Single<List<Lesson>> {
        return categoryDataStore.getLessonList(categoryId)
            .map { lessonDataBase -> lessonListMapper(userId, lessonDataBase) }
    }

    /**
     * Uses only the first quiz of the category. An empty list makes the index access throw inside
     * map, which RxJava delivers as onError.
     */
    override fun getToeic(userId: Int, categoryId: Int): Single<Quiz> {
        return categoryDataStore.getQuizList(categoryId)
            .map { quizDataBaseList -> quizMapper(userId, quizDataBaseList[0]) }
    }

    override fun getDownloadInfo(categoryId: Int): Single<CategoryDownloadInfo> {
        return AssetManager.getDownloadInfo(categoryId)
            .map { categoryDownloadInfo -> categoryDownloadInfoMapper(categoryDownloadInfo) }
    }

    override fun startMediaDownload(
        categoryId: Int,
        channelId: String,
        title: String,
        dimens: IntArray
    ): Single<Boolean> {
        // The media set for the category is turned into AssetMedia entries sized by dimens before
        // being handed to AssetManager.
        return categoryDataStore.getMediaDownloadList(categoryId)
            .flatMap {
                AssetManager.downloadMedias(
                    context,
                    categoryId,
                    channelId,
                    title,
                    downloadMediasForQuiz(it, dimens)
                )
                // The emitted value is true once AssetManager.downloadMedias has been invoked. The
                // lambda's last expression supplies the result, not the download call.
                Single.just(true)
            }
    }

    /**
     * Example: with dimens [320, 640] and a set of one image and one audio file, the result has
     * three entries: the image at width 320, the image at width 640, and the audio with no width.
     * With empty dimens, images add no entry.
     */
    private fun downloadMediasForQuiz(
        mediaDataBaseList: Set<MediaDataBase>,
        dimens: IntArray
    ): List<AssetMedia> {
        val downloadMedia = mutableListOf<AssetMedia>()
        mediaDataBaseList.forEach { mediaDataBase ->
            if (isMimeTypeImage(mediaDataBase.mimeType)) {
                dimens.forEach {
                    downloadMedia.add(
                        AssetMedia.Builder(mediaDataBase.okulusId)
                            .setWidth(it)
                            .build()
                    )
                }
            } else {
                downloadMedia.add(AssetMedia.Builder(mediaDataBase.okulusId).build())
            }
        }
        return downloadMedia
    }

    /**
     * Rebuilds the same AssetMedia list as startMediaDownload, so the width variants matched for
     * deletion follow the dimens passed here.
     */
    override fun deleteMediaDownload(categoryId: Int, dimens: IntArray): Single<Boolean> {
        return categoryDataStore.getMediaDownloadList(categoryId)
            .flatMap { mediaDataBaseList ->
                AssetManager.deleteMedias(
                    categoryId,
                    downloadMediasForQuiz(mediaDataBaseList, dimens)
                )
            }
    }
}
