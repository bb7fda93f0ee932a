package com.garrino.toeicworld.domain.category.repository

import com.garrino.toeicworld.domain.category.Category
import com.garrino.toeicworld.domain.category.CategoryDownloadInfo
import com.garrino.toeicworld.domain.category.LessonTopicCategory
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.quiz.Quiz

import io.reactivex.rxjava3.core.Single

/**
 * Every method returns an RxJava Single, which delivers exactly one value or one error, never a
 * stream of updates. The download methods report their outcome as a Boolean value, separate from
 * the error path.
 */
interface CategoryRepository {

    /**
     * Uses the same userId then categoryId order as the quiz and lesson lookups below.
     */
    fun getCategoryList(userId: Int, categoryId: Int): Single<List<Category>>

    /**
     * Same parameter order as getCategoryList; both are Int, so swapped arguments are not caught
     * by the compiler.
     */
    fun getLessonTopicList(userId: Int, categoryId: Int): Single<List<LessonTopicCategory>>


    /**
     * get the information concerning a category's download
     * @param categoryId Int : Identifier of the selected category which gather quiz and lessons
     * @return Single<CategoryDownloadInfo> download informations
     */
    fun getDownloadInfo(categoryId: Int): Single<CategoryDownloadInfo>


    /**
     * get the quiz list for a category
     * @param userId Int : Identifier of the account
     * @param categoryId Int : Identifier of the selected category which gather quiz and lessons
     * @return Single<List<Quiz>> the list of quizs
     */
    fun getQuizList(userId: Int, categoryId: Int): Single<List<Quiz>>

    /**
     * get the toeic test for a category
     * @param userId Int : Identifier of the account
     * @param categoryId Int : Identifier of the selected category which gather quiz and lessons
     * @return Single<Quiz> the toeic test
     */
    fun getToeic(userId: Int, categoryId: Int): Single<Quiz>


    /**
     * get the lesson list for a category
     * @param userId Int : Identifier of the account
     * @param categoryId Int : Identifier of the selected category which gather quiz and lessons
     * @return Single<List<Lesson>> the list of lessons
     */
    fun getLessonList(userId: Int, categoryId: Int): Single<List<Lesson>>


    /**
     * Delete all download media information
     * @param categoryId the id of the category
     * @param dimens the resolution to erase files
     * */
    fun deleteMediaDownload(categoryId: Int, dimens: IntArray): Single<Boolean>


    /**
     * Start the process of download
     * @param categoryId the id of the category
     * */
    fun startMediaDownload(categoryId: Int, channelId: String, title: String, dimens: IntArray): Single<Boolean>
}
