/*
 * Contract the user interactors call for progress, quiz counts, quiz scores and TOEIC scores, all
 * returned as RxJava Singles except the id. Most queries take a userId explicitly, while the two
 * count queries take none.
 */
package com.garrino.toeicworld.domain.user.repository

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.user.Progress
import com.garrino.toeicworld.domain.user.QuizScore
import com.garrino.toeicworld.domain.user.ToeicScore

import io.reactivex.rxjava3.core.Single

interface UserRepository {
    /**
     * The only member returning a plain value rather than a Single.
     */
    fun getId() : Int
    fun getProgress(userId: Int) : Single<Progress>
    fun getNbQuizzesStartedAndEnd() : Single<Int>
    fun getNbQuizzesEnd() : Single<Int>
    fun getCategoryQuizScore(userId: Int, categoryId: Int): Single<List<QuizScore>>
    fun getQuizFailedList(userId: Int): Single<List<Quiz>>
    /**
     * Overloaded: with a toeicId it yields one ToeicScore, without it a list.
     */
    fun getToeicScore(userId:Int, toeicId:Int): Single<ToeicScore>
    fun getToeicScore(userId: Int): Single<List<ToeicScore>>
    fun getToeicScoreDetails(userId:Int, toeicId:Int): Single<ToeicScore>
}
