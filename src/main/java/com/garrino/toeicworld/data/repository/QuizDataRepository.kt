/*
 * Reads quizzes and their questions from QuizDataStore and maps them into domain objects for a
 * user. When details are requested, it also adds the quiz that follows in the first category.
 * Progress calls for end status, current question and clearing state are forwarded to the store.
 * addScore records the score in the store, reloads the questions and writes a summed score row to
 * ScoreDatabase, per part for TOEIC quizzes and as one total otherwise. Media downloads take the
 * store's media set for the quiz, expand each image into one request per width and hand the list
 * to AssetManager.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context
import android.util.SparseArray

import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.learning.core.data.MediaDataBase
import com.garrino.toeicworld.data.database.QuizDataStore
import com.garrino.toeicworld.data.database.ScoreDatabase
import com.garrino.toeicworld.data.entity.QuizScoreEntity
import com.garrino.toeicworld.data.entity.ToeicScoreEntity
import com.garrino.toeicworld.data.mapper.questionListMapper
import com.garrino.toeicworld.data.mapper.quizDownloadInfoMapper
import com.garrino.toeicworld.data.mapper.quizMapper
import com.garrino.toeicworld.data.utils.isMimeTypeImage
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.QuizDownloadInfo
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository

import io.reactivex.rxjava3.core.Single

class QuizDataRepository(val context: Context): QuizRepository {

    /**
     * One store instance is created with the repository and shared by every read and write below.
     */
    private val quizDataStore = QuizDataStore()

    /**
     * addScore also calls this to reload the questions after the store has recorded the score.
     */
    override fun getQuestionList(userId: Int, quizId: Int): Single<List<Question>> {
        return quizDataStore.getQuestionList(quizId).map {
            questionListMapper(userId, it, quizId)
        }
    }

    /**
     * Unlike getQuizDetails, this sets neither quizNext nor questionList.
     */
    override fun getQuiz(userId: Int, quizId: Int): Single<Quiz> {
        return quizDataStore.getQuiz(quizId).map {
            quizMapper(userId, it)
        }
    }

    /**
     * Maps the quiz once, then fills quizNext and questionList from the same store result, so a
     * single read serves all three.
     */
    override fun getQuizDetails(userId: Int, quizId: Int): Single<Quiz> {
        return quizDataStore.getQuiz(quizId).map {
            val quiz = quizMapper(userId, it)
            // With no categories, quizNext is not assigned here.
            if (it.categories.isNotEmpty()) {
                val category = it.categories[0]
                var i = 0
                // Find the position of this quiz in its first category, the next one follows it
                while (i < category.quizzes.size && quizId != category.quizzes[i].id) {
                    i++
                }
                // Step past the match. If quizId was not found, i already equals size, so no next
                // quiz is set. Example: quizzes [4, 7, 9] with quizId 7 stop at i=1, step to 2,
                // and quiz 9 becomes quizNext; quizId 9 steps to 3 and leaves it unset.
                i++
                if (i < category.quizzes.size) {
                    quiz.quizNext = quizMapper(userId, category.quizzes[i])
                }
            }
            quiz.questionList = questionListMapper(userId, it.questions, quizId)
            quiz
        }
    }

    override fun setEndStatus(userId: Int, quizId: Int): Single<Boolean> {
        return quizDataStore.statusEnd(userId, quizId)
    }

    override fun setCurrentQuestionId(userId: Int, quizId: Int, questionId: Int): Single<Boolean> {
        return quizDataStore.setCurrentQuestionId(userId, quizId, questionId)
    }

    override fun deleteCurrentState(userId: Int, quizId: Int): Single<Boolean> {
        return quizDataStore.deleteCurrentState(userId, quizId)
    }

    /**
     * Runs three steps in order: the store's addScore, a fresh getQuestionList, then one insert
     * into ScoreDatabase. The chain moves on to the reload whatever Boolean the store emits.
     */
    override fun addScore(userId: Int, quizId: Int, type: QuizType): Single<Boolean> {
        return quizDataStore.addScore(userId, quizId).flatMap {
            getQuestionList(userId, quizId)
        }.flatMap {
            // Single.create runs the insert when the Single is subscribed, and a throw inside it
            // ends the Single with an error.
            Single.create { emitter ->
                if (type == QuizType.TOEIC) {
                    val toeicScoreDao = ScoreDatabase.getInstance(context).getToeicScoreDao()

                    // For each part number, holds a pair of sums [score, scoreMax]. Example: part
                    // 2 questions scoring 1/1 and 0/1 give [1.0, 2.0].
                    val scoreSparse = SparseArray<FloatArray>()
                    for (question in it) {
                        if (scoreSparse.get(question.part) != null) {
                            // For a part already seen, append overwrites its stored pair with the
                            // new sums.
                            scoreSparse.append(question.part, floatArrayOf(question.score + scoreSparse.get(question.part)[0], question.scoreMax + scoreSparse.get(question.part)[1]))
                        } else {
                            scoreSparse.append(question.part, floatArrayOf(question.score, question.scoreMax))
                        }
                    }
                    // Reads parts 1 to 7 directly. A part with no question has no entry, so get
                    // returns null and indexing it throws. Every part therefore needs at least one
                    // question.
                    val result = toeicScoreDao.insert(
                            ToeicScoreEntity(
                                    userId = userId,
                                    quizId = quizId,
                                    createdAt = (System.currentTimeMillis() / 1000).toInt(),
                                    scorePart1 = scoreSparse.get(1)[0],
                                    scoreMaxPart1 = scoreSparse.get(1)[1],
                                    scorePart2 = scoreSparse.get(2)[0],
                                    scoreMaxPart2 = scoreSparse.get(2)[1],
                                    scorePart3 = scoreSparse.get(3)[0],
                                    scoreMaxPart3 = scoreSparse.get(3)[1],
                                    scorePart4 = scoreSparse.get(4)[0],
                                    scoreMaxPart4 = scoreSparse.get(4)[1],
                                    scorePart5 = scoreSparse.get(5)[0],
                                    scoreMaxPart5 = scoreSparse.get(5)[1],
                                    scorePart6 = scoreSparse.get(6)[0],
                                    scoreMaxPart6 = scoreSparse.get(6)[1],
                                    scorePart7 = scoreSparse.get(7)[0],
                                    scoreMaxPart7 = scoreSparse.get(7)[1]
                            )
                    )
                    // Any insert result above zero is reported as true.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(result > 0)
                    }
                } else {
                    //simple bloc
                    val quizScoreDao = ScoreDatabase.getInstance(context).getQuizScoreDao()
                    // Stays null until the first question, then holds [score sum, scoreMax sum]
                    // across all questions.
                    var score: FloatArray? = null
                    for (question in it) {
                        if (score != null) {
                            score = floatArrayOf(
                                    question.score + score[0],
                                    question.scoreMax + score[1]
                            )
                        } else {
                            score = floatArrayOf(question.score, question.scoreMax)
                        }
                    }
                    // score!! requires at least one question; with an empty list it throws and the
                    // Single fails.
                    val result = quizScoreDao.insert(
                            QuizScoreEntity(
                                    userId,
                                    quizId,
                                    (System.currentTimeMillis() / 1000).toInt(),
                                    score!![0],
                                    score[1]
                            )
                    )
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(result > 0)
                    }
                }
            }
        }
    }

    /**
     * Goes to AssetManager directly, not through QuizDataStore, and maps its answer to the domain
     * QuizDownloadInfo.
     */
    override fun getDownloadInfo(quizId: Int): Single<QuizDownloadInfo> {
        return AssetManager.getDownloadInfo(quizId).map {
            quizDownloadInfoMapper(it)
        }
    }

    override fun startMediaDownload(
        quizId: Int,
        channelId: String,
        title: String,
        dimens: IntArray
    ): Single<Boolean> {
        // The value returned by downloadMedias is not used; the chain emits true once that call
        // has returned.
        return getMediaToDownloadList(quizId).flatMap {
            AssetManager.downloadMedias(
                context,
                quizId,
                channelId,
                title,
                downloadMediasForQuiz(it, dimens)
            )
            Single.just(true)
        }
    }

    private fun getMediaToDownloadList(quizId: Int): Single<Set<MediaDataBase>> =
        quizDataStore.getMediaDownloadList(quizId)

    /**
     * Builds one AssetMedia per width in dimens for each image, and one without a width for any
     * other media. Example: two images and a video with dimens [320, 640] give 5 requests. An
     * empty dimens yields no image requests at all.
     */
    private fun downloadMediasForQuiz(mediaDataBaseList: Set<MediaDataBase>, dimens: IntArray): List<AssetMedia> {
        val downloadList = mutableListOf<AssetMedia>()
        mediaDataBaseList.forEach { mediaDataBase ->
            if (isMimeTypeImage(mediaDataBase.mimeType)) {
                dimens.forEach { width ->
                    val builder = AssetMedia.Builder(mediaDataBase.okulusId)
                    builder.setWidth(width)
                    downloadList.add(builder.build())
                }
            } else {
                downloadList.add(AssetMedia.Builder(mediaDataBase.okulusId).build())
            }
        }
        return downloadList
    }

}
