/*
 * Turns stored questions into domain Question objects for one user and quiz: media ids are picked
 * according to the question's part, answers are built per sub-question with the user's stored
 * selections, explanations are joined into one string, and sub-question scores are summed into
 * scoreMax. questionListMapper then maps the questions in list order and numbers them, giving each
 * a range of numbers as wide as its scoreMax, so list order decides the numbering.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.ExplanationDataBase
import com.garrino.learning.core.data.QuestionDataBase
import com.garrino.learning.core.data.SubQuestionDataBase
import com.garrino.learning.core.data.common.QuizType
import com.garrino.toeicworld.data.utils.isMimeTypeAudio
import com.garrino.toeicworld.data.utils.isMimeTypeImage
import com.garrino.toeicworld.data.utils.isPartReading
import com.garrino.toeicworld.domain.answer.Answer
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.subquestion.SubQuestion

/**
 * Column read by getPart; an absent value yields part 0.
 */
private const val META_PART = "meta_toeic_numero_partie"

/**
 * Mapper for a [QuestionDataBase] to a [Question].
 */
fun questionMapper(userId: Int, questionDataBase: QuestionDataBase, quizId: Int): Question {

    var imageOkulusId: String? = null
    var audioOkulusId: String? = null
    var type: Question.Type? = null
    var imagesOkulusId: ArrayList<String>? = null
    val part = getPart(questionDataBase)
    // Reading parts collect every image id into a list and ignore audio; part 0 and all other
    // parts go to the else branch.
    if (part > 0 && isPartReading(part)) { // Only for reading part
        imagesOkulusId = ArrayList()
        questionDataBase.medias.forEach { media ->
            val mimeType = media.mimeType
            if (isMimeTypeImage(mimeType)) {
                imagesOkulusId.add(media.okulusId)
            }
        }
    } else {
        // Only single ids are kept here, so when medias holds several images or several audio
        // files, the last one of each kind wins.
        questionDataBase.medias.forEach { media ->
            val mimeType = media.mimeType
            if (isMimeTypeImage(mimeType)) {
                imageOkulusId = media.okulusId
            } else if (isMimeTypeAudio(mimeType)) {
                audioOkulusId = media.okulusId
            }
        }
    }

    // scoreMax is the sum of the sub-question scores; questionListMapper later uses it to size
    // this question's numbering range.
    var scoreMax = 0f
    val subQuestionList = ArrayList<SubQuestion>()
    questionDataBase.subQuestions.forEach { subQuestionDataBase ->
        scoreMax += subQuestionDataBase.score
        val answerList = ArrayList<Answer>()
        if (subQuestionDataBase.type == SubQuestionDataBase.Type.BASIC) {
            // type is reassigned for each sub-question, so the last sub-question decides the type
            // of the whole Question.
            type = if (subQuestionDataBase.subtype == SubQuestionDataBase.Subtype.SINGLE_VALID_ANSWER_TO_SUCCEED) {
                Question.Type.SELECTABLE_SINGLE
            } else {
                Question.Type.SELECTABLE_ALL
            }

            // Each answer records the user's stored selection for this quiz through
            // isSelectedByUser with QuizType.STORED; the else branch does the same and also copies
            // the placeholder.
            subQuestionDataBase.answers.forEach { answerDataBase ->
                answerList.add(
                    Answer(
                        id = answerDataBase.id,
                        subQuestionId = subQuestionDataBase.id,
                        text = answerDataBase.text,
                        isValid = answerDataBase.isValid,
                        isSelected = answerDataBase.isSelectedByUser(userId, QuizType.STORED, quizId)
                    )
                )
            }
        } else {
            type = Question.Type.MISSING_WORD
            subQuestionDataBase.answers.forEach { answerDataBase ->
                answerList.add(
                    Answer(
                        id = answerDataBase.id,
                        subQuestionId = subQuestionDataBase.id,
                        text = answerDataBase.text,
                        isValid = answerDataBase.isValid,
                        isSelected = answerDataBase.isSelectedByUser(userId, QuizType.STORED, quizId),
                        placeholder = answerDataBase.placeholder
                    )
                )
            }
        }

        subQuestionList.add(
            SubQuestion(
                id = subQuestionDataBase.id,
                text = subQuestionDataBase.text,
                answerList = answerList
            )
        )
    }

    // With no sub-questions type stays null and the non-null assertion throws; score comes from
    // the user's stored attempt at this quiz.
    return Question(
        id = questionDataBase.id,
        part = part,
        score = questionDataBase.getScore(userId, QuizType.STORED, quizId),
        scoreMax = scoreMax,
        type = type!!,
        subQuestionList = subQuestionList,
        explanation = mapExplanationForQuestion(questionDataBase.subQuestions),
        imageId = imageOkulusId,
        audioId = audioOkulusId,
        articleListId = imagesOkulusId
    )
}

fun questionListMapper(userId: Int, questionDataBaseList: List<QuestionDataBase>, quizId: Int): List<Question> {
    val questionList = ArrayList<Question>(questionDataBaseList.size)
    var questionOrderStart = 0

    questionDataBaseList.forEach { question ->
        val questionMapped = questionMapper(userId, question, quizId)
        // A question worth at most one point gets a single number, any other gets a first and last
        // number; for example start 2 with scoreMax 3 gives ordering [3, 5], and start then
        // becomes 5.
        if (questionMapped.scoreMax <= 1) {
            questionMapped.ordering = intArrayOf(
                questionOrderStart + 1
            )
        } else {
            questionMapped.ordering = intArrayOf(
                questionOrderStart + 1,
                questionOrderStart + questionMapped.scoreMax.toInt()
            )
        }
        // The start advances by the truncated scoreMax, so a question with scoreMax 0.5 gets
        // number start+1 but leaves start unchanged for the next question.
        questionOrderStart += questionMapped.scoreMax.toInt()
        questionList.add(questionMapped)
    }

    return questionList
}

/**
 * Gathers the explanations of all sub-questions in order, skipping null or empty lists, then joins
 * their HTML with a blank line between entries.
 */
private fun mapExplanationForQuestion(subQuestionDataBaseList: List<SubQuestionDataBase>): String = convertExplanationsListToExplanationString(
    "\n\n",
    mutableListOf<ExplanationDataBase>().also { mapExplanations ->
        subQuestionDataBaseList.forEach {
            it.explanations?.let {
                if (!it.isNullOrEmpty()) {
                    mapExplanations.addAll(it)
                }
            }
        }
    }
)

private fun convertExplanationsListToExplanationString(delimiter: CharSequence, explanationDataBaseList: List<ExplanationDataBase>): String = buildString {
    // first suppresses the delimiter before the first entry, so two explanations give html1,
    // delimiter, html2, and an empty list gives an empty string.
    var first = true

    explanationDataBaseList.forEach {
        if (first) {
            first = false
        } else {
            append(delimiter)
        }

        append(it.getHtml())
    }
}

private fun getPart(questionDataBase: QuestionDataBase): Int {
    // The column is read as a nullable Int, so an absent value becomes 0, which questionMapper
    // treats as not a reading part.
    val metaPartNumeroPartie: Int? = questionDataBase.getColumn(META_PART)
    return metaPartNumeroPartie ?: 0
}

/**
 * Explanation text is read from the text_html column as a String.
 */
fun ExplanationDataBase.getHtml(): String = this.getColumn<String>("text_html")
