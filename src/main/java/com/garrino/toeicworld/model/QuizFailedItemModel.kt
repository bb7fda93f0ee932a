/*
 * Turns domain Quiz objects into Parcelable list items for failed quizzes, so they can be passed
 * between Android components. quizFailedListItemMapper builds one item per quiz. Each item is
 * flattened into a Parcel by writeToParcel and rebuilt through CREATOR by the Parcel constructor.
 * Those two must handle the same fields in the same order and types, or a rebuilt item gets
 * shifted values.
 */
package com.garrino.toeicworld.model

import android.os.Parcel
import android.os.Parcelable
import com.garrino.toeicworld.domain.quiz.Quiz

class QuizFailedItemModel(id: Int,
                          val name: String,
                          val categoryId: Int,
                          val categoryName: String,
                          val nbQuestions: Int,
                          val isPremium: Boolean,
                          val currentScore: Float,
                          val totalScore: Float) : EntityLearningModel(id),
                                                   Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; the !! on both strings throws
     * if a null string comes back.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(),
                                       parcel.readString()!!,
                                       parcel.readInt(),
                                       parcel.readString()!!,
                                       parcel.readInt(),
                                       parcel.readByte() != 0.toByte(),
                                       parcel.readFloat(),
                                       parcel.readFloat())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(nbQuestions)
        // Premium is stored as byte 1 or 0, and the reading constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (isPremium) 1 else 0)
        parcel.writeFloat(currentScore)
        parcel.writeFloat(totalScore)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizFailedItemModel> {
        override fun createFromParcel(parcel: Parcel): QuizFailedItemModel {
            return QuizFailedItemModel(parcel)
        }

        override fun newArray(size: Int): Array<QuizFailedItemModel?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * Keeps the collection's iteration order; an empty collection gives an empty list.
 */
fun quizFailedListItemMapper(quizList: Collection<Quiz>): List<QuizFailedItemModel> =
        quizList.map { quiz ->
            QuizFailedItemModel(quiz.id,
                                quiz.name,
                                quiz.categoryId,
                                quiz.categoryName,
                                quiz.nbQuestions,
                                quiz.isPremiumAccess,
                                quiz.currentScore,
                                quiz.totalScore)
        }
