/*
 * Maps domain questions to list items that can travel in an Android Parcel. The parcel constructor
 * reads fields in the same order writeToParcel writes them (id, part, ordering, type ordinal,
 * scoreMax), so the two must change together.
 */
package com.garrino.toeicworld.model

import android.os.Parcel
import android.os.Parcelable

import com.garrino.toeicworld.domain.question.Question

class QuestionItemModel(id: Int,
                        val part: Int,
                        val ordering: IntArray,
                        val type: Question.Type,
                        val scoreMax: Float) : EntityLearningModel(id), Parcelable {
    /**
     * Type comes back by ordinal index, so writer and reader must share the same enum order.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.createIntArray()!!,
            Question.Type.values()[parcel.readInt()],
            parcel.readFloat())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(part)
        parcel.writeIntArray(ordering)
        parcel.writeInt(type.ordinal)
        parcel.writeFloat(scoreMax)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when unparceling; newArray returns a null-filled array
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<QuestionItemModel> {
        override fun createFromParcel(parcel: Parcel): QuestionItemModel {
            return QuestionItemModel(parcel)
        }

        override fun newArray(size: Int): Array<QuestionItemModel?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Presizes the list to the input size; each question's ordering must be non-null or the assertion
 * throws.
 */
fun questionListItemMapper(questionList: Collection<Question>): List<QuestionItemModel> {
    return ArrayList<QuestionItemModel>(questionList.size).apply {
        questionList.forEach { question ->
            this.add(QuestionItemModel(
                    question.id,
                    question.part,
                    question.ordering!!,
                    question.type,
                    question.scoreMax))
        }
    }
}
