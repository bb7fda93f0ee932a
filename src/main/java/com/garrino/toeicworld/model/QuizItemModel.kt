/*
 * Maps domain Quiz objects to Parcelable quiz list items that also carry status, score progress
 * and the question to resume at. quizListItemMapper applies quizItemMapper to each quiz. Each item
 * round-trips through a Parcel via writeToParcel and the Parcel constructor, which must keep the
 * same field order.
 */
package com.garrino.toeicworld.model

import android.os.Parcel
import android.os.Parcelable

import com.garrino.toeicworld.domain.quiz.Quiz

class QuizItemModel(id: Int,
                    val name: String,
                    val categoryId: Int,
                    val categoryName: String,
                    val nbQuestions: Int,
                    val status: Quiz.Status,
                    val isPremium: Boolean,
                    val currentScore: Float,
                    val score: Float,
                    val totalScore: Float,
                    val currentQuestionId: Int) : EntityLearningModel(id),
                                                  Parcelable {
    /**
     * Status is restored from its ordinal. Reordering Quiz.Status entries between write and read
     * changes the decoded status, and an ordinal outside the current values throws an index
     * exception.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(),
                                       parcel.readString()!!,
                                       parcel.readInt(),
                                       parcel.readString()!!,
                                       parcel.readInt(),
                                       Quiz.Status.values()[parcel.readInt()],
                                       parcel.readByte() != 0.toByte(),
                                       parcel.readFloat(),
                                       parcel.readFloat(),
                                       parcel.readFloat(),
                                       parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(nbQuestions)
        // Only the ordinal is written; the Parcel constructor looks it up again in
        // Quiz.Status.values().
        parcel.writeInt(status.ordinal)
        parcel.writeByte(if (isPremium) 1 else 0)
        parcel.writeFloat(currentScore)
        parcel.writeFloat(score)
        parcel.writeFloat(totalScore)
        parcel.writeInt(currentQuestionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizItemModel> {
        override fun createFromParcel(parcel: Parcel): QuizItemModel {
            return QuizItemModel(parcel)
        }

        override fun newArray(size: Int): Array<QuizItemModel?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * Keeps the input's iteration order and returns an empty list for an empty collection.
 */
fun quizListItemMapper(quizList: Collection<Quiz>): List<QuizItemModel> =
        quizList.map { quiz -> quizItemMapper(quiz) }

/**
 * nbQuestions is filled from totalScore truncated toward zero rather than from quiz.nbQuestions.
 * For example, a totalScore of 20.0 gives 20 and 9.5 gives 9.
 */
fun quizItemMapper(quiz: Quiz): QuizItemModel =
        QuizItemModel(quiz.id,
                      quiz.name,
                      quiz.categoryId,
                      quiz.categoryName,
                      quiz.totalScore.toInt(),
                      quiz.status,
                      quiz.isPremiumAccess,
                      quiz.currentScore,
                      quiz.score,
                      quiz.totalScore,
                      quiz.currentQuestionId)
