@file:JvmName("QuestionItemModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.question.Question

fun questionListItemMapper(questionList: Collection<Question>): List<QuestionItemModel> {
    // Capacity is preset to the input size; output keeps the input's iteration order.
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
