/*
 * Exposes calls on QuizDataBase as RxJava Single values so callers can run them off the main
 * thread. Each method builds a fresh QuizDataBase for the given quiz id inside Single.create, so
 * the blocking work runs only when the Single is subscribed, on the subscriber's scheduler. The
 * class itself holds no state. A result is emitted only if the subscriber has not disposed, and an
 * exception thrown in the block reaches the subscriber through onError.
 */
package com.garrino.toeicworld.data.database

import com.garrino.learning.core.data.MediaDataBase
import com.garrino.learning.core.data.QuestionDataBase
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.common.Status
import io.reactivex.rxjava3.core.Single

class QuizDataStore {

    fun getQuestionList(quizId: Int): Single<List<QuestionDataBase>> {
        return Single.create { emitter ->
            val list = QuizDataBase(quizId).getQuestions()
            if (!emitter.isDisposed) {
                emitter.onSuccess(list)
            }
        }
    }

    fun getQuiz(quizId: Int): Single<QuizDataBase> {
        return Single.create { emitter ->
            val quiz = QuizDataBase(quizId)
            if (!emitter.isDisposed) {
                emitter.onSuccess(quiz)
            }
        }
    }

    fun statusEnd(userId: Int, quizId: Int): Single<Boolean> {
        return Single.create { emitter ->
            val result = QuizDataBase(quizId).setStatus(userId, Status.END)
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }

    fun setCurrentQuestionId(userId: Int, quizId: Int, questionId: Int): Single<Boolean> {
        return Single.create { emitter ->
            val result = QuizDataBase(quizId).setCurrentQuestionId(userId, questionId)
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }

    fun deleteCurrentState(userId: Int, quizId: Int): Single<Boolean> {
        return Single.create { emitter ->
            val result = QuizDataBase(quizId).deleteCurrentState(userId)
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }

    fun addScore(userId: Int, quizId: Int): Single<Boolean> {
        return Single.create { emitter ->
            val quizDB = QuizDataBase(quizId)
            // The score passed to addScore is read from the same quiz instance just before, so the
            // value recorded is the user's current score for this quiz.
            val result = quizDB.addScore(userId, quizDB.getCurrentScore(userId))
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }

    fun getMediaDownloadList(quizId: Int): Single<Set<MediaDataBase>> {
        return Single.create { emitter ->
            val media = QuizDataBase(quizId).getMediasForDownload(MediaDataBase.getStringFromMimeType(MediaDataBase.MimeType.ALL))
            if (!emitter.isDisposed) {
                emitter.onSuccess(media)
            }
        }
    }
}
