/*
 * Serves user statistics by combining counters and quiz lists from UserDataStore, the category
 * tree from CategoryDataStore, and stored scores read through the ScoreDatabase instance obtained
 * from the context. Each database read sits inside Single.create, so the query runs only when the
 * caller subscribes, on whatever scheduler that subscription uses. Detail and progress queries
 * walk the category tree two levels below TOEIC_ID and flatten it before a mapper builds the
 * domain object, so their results depend on both stores.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context
import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.toeicworld.data.database.CategoryDataStore
import com.garrino.toeicworld.data.database.ScoreDatabase
import com.garrino.toeicworld.data.database.UserDataStore
import com.garrino.toeicworld.data.entity.ToeicScoreEntity
import com.garrino.toeicworld.data.mapper.progressMapper
import com.garrino.toeicworld.data.mapper.quizProgressMapper
import com.garrino.toeicworld.data.mapper.quizListMapper
import com.garrino.toeicworld.data.mapper.quizScoreListMapper
import com.garrino.toeicworld.data.mapper.toeicScoreDetailsMapper
import com.garrino.toeicworld.data.mapper.toeicScoreListMapper
import com.garrino.toeicworld.data.mapper.toeicScoreMapper
import com.garrino.toeicworld.data.utils.TOEIC_ID
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.user.Progress
import com.garrino.toeicworld.domain.user.QuizScore
import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.repository.UserRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction

/**
 * The context is used only to obtain the ScoreDatabase instance for each score query.
 */
class UserDataRepository (val context: Context) : UserRepository{

    private val userDataStore = UserDataStore()

    private val categoryDataStore = CategoryDataStore()

    override fun getId(): Int {
        return userDataStore.getId()
    }

    override fun getNbQuizzesEnd(): Single<Int> {
        return userDataStore.getNbQuizzesEnd()
    }

    /**
     * zipWith waits for both counts and adds them, so 3 started and 5 ended gives 8; an error from
     * either source fails the result.
     */
    override fun getNbQuizzesStartedAndEnd(): Single<Int> {
        return userDataStore.getNbQuizzesStarted().zipWith(getNbQuizzesEnd(),
            BiFunction { quizStarted: Int, quizEnd: Int -> quizStarted + quizEnd })
    }

    override fun getQuizFailedList(userId: Int): Single<List<Quiz>> {
        return userDataStore.getQuizFailedList().map { quizListMapper(userId, it) }
    }

    override fun getToeicScore(userId: Int, toeicId: Int): Single<ToeicScore> {
        // The DAO query runs only when a subscriber arrives, not when this method is called.
        return Single.create { e ->
            val score = ScoreDatabase.getInstance(context).getToeicScoreDao().getLast(userId, toeicId)

            // Emitting is skipped when the subscriber has already disposed.
            if (!e.isDisposed){
                // If getLast returns null, score!! throws inside create, and RxJava delivers that
                // as an error to the subscriber.
                e.onSuccess(toeicScoreMapper(score!!))
            }
        }
    }

    override fun getToeicScore(userId: Int): Single<List<ToeicScore>> {
        return Single.create {e ->
            val scores = ScoreDatabase.getInstance(context).getToeicScoreDao().getLast(userId)

            if (!e.isDisposed){
                e.onSuccess(toeicScoreListMapper(scores))
            }
        }
    }

    override fun getToeicScoreDetails(userId: Int, toeicId: Int): Single<ToeicScore> {
        // This local store shadows the class field, so this query uses a fresh instance.
        val categoryDataStore = CategoryDataStore()

        val scoreSingle = Single.create<ToeicScoreEntity>{
            val score = ScoreDatabase.getInstance(context).getToeicScoreDao().getLast(userId, toeicId)

            if (!it.isDisposed){
                it.onSuccess(score!!)
            }
        }

        // This walks two levels below TOEIC_ID and flattens the second level into one list.
        // Observable.flatMap can interleave the inner streams, so list order is not guaranteed.
        val categoriesSingle =
            categoryDataStore.getSubCategoryList(TOEIC_ID)
                .flatMap { subCategoryBaseList ->
                    Observable.fromIterable(subCategoryBaseList)
                        .flatMap { subCategoryBase ->
                            categoryDataStore.getSubCategoryList(subCategoryBase.id).flatMapObservable { list ->
                                Observable.fromIterable(list)
                            }
                        }.toList()
                }

        // zip subscribes to both sources and calls the mapper once with the flattened categories
        // and the latest score entity.
        return Single.zip(scoreSingle,categoriesSingle,BiFunction{score: ToeicScoreEntity, categories: List<CategoryDataBase> -> toeicScoreDetailsMapper(categories,score) })
    }

    override fun getCategoryQuizScore(userId: Int, categoryId: Int): Single<List<QuizScore>> {
        // This local store also shadows the field.
        val categoryDataStore = CategoryDataStore()
        return categoryDataStore.getQuizList(categoryId).flatMap {quizList->
            val quizIdList = IntArray(quizList.size)
            for((index, element) in quizList.withIndex()){
                quizIdList[index] = element.id
            }
            // Both the DAO query and quizScoreListMapper receive the same id array.
            getQuizScore(userId, quizIdList)
        }
    }

    /**
     * Score rows and the ids are handed together to quizScoreListMapper; a quiz with no stored row
     * is still listed in the id array.
     */
    private fun getQuizScore(userId: Int, quizIdList: IntArray): Single<List<QuizScore>> {
        return Single.create {
            val scores = quizScoreListMapper(ScoreDatabase.getInstance(context).getQuizScoreDao().getLast(userId, quizIdList),quizIdList)

            if (!it.isDisposed){
                it.onSuccess(scores)
            }
        }
    }

    override fun getProgress(userId: Int): Single<Progress> {
        // Each quiz under a second-level category becomes one progress entry, which is paired with
        // its first-level parent subCategoryBase rather than the second-level entry that holds it.
        // progressMapper then receives every entry at once.
        return categoryDataStore.getSubCategoryList(TOEIC_ID)
            .flatMap { subCategoryBaseList ->
                Observable.fromIterable(subCategoryBaseList)
                    .flatMap { subCategoryBase ->
                        categoryDataStore.getSubCategoryList(subCategoryBase.id).flatMapObservable { list ->
                            Observable.fromIterable(list)
                        }.flatMap { subCategoryQuizBase ->
                            Observable.fromIterable(subCategoryQuizBase.quizzes)
                                .map { quizBase ->
                                    quizProgressMapper(userId, subCategoryBase, quizBase)
                                }
                        }
                    }.toList()
            }.map { progressMapper(it)}
    }
}
