/*
 * Pages through quiz questions and builds one result fragment per question, choosing the fragment
 * by question type. The fragment receives the category, quiz id and name, QuizType.QUIZ, the
 * question's first ordering number and its id. setDataList replaces the backing list and notifies
 * the pager. getQuestionItemModel lets callers read the model behind a page.
 */
package com.garrino.toeicworld.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.QuestionItemModel
import com.garrino.toeicworld.ui.fragment.quiz.result.QuestionResultAnswerMissingTextFragment
import com.garrino.toeicworld.ui.fragment.quiz.result.QuestionResultAnswerSelectableFragment

class QuestionResultListPagerAdapter(
    fm: FragmentManager,
    private val categoryName: String,
    private val quizId: Int,
    private val quizName: String
) : FragmentStatePagerAdapter(fm) {
    private var questionItemModelList: List<QuestionItemModel> = emptyList()

    /**
     * Missing-word questions get the missing-text result page; single and all-selectable questions
     * share the selectable one. Both pass ordering[0], so each question needs at least one
     * ordering entry.
     */
    override fun getItem(position: Int): Fragment {
        val questionItemModel = questionItemModelList[position]
        val questionId = questionItemModel.id
        val type = questionItemModel.type

        return when (type) {
            Question.Type.MISSING_WORD -> QuestionResultAnswerMissingTextFragment.newInstance(
                categoryName,
                quizId, quizName, QuizType.QUIZ,
                questionItemModel.ordering[0], questionId
            )
            Question.Type.SELECTABLE_SINGLE, Question.Type.SELECTABLE_ALL -> QuestionResultAnswerSelectableFragment.newInstance(
                categoryName,
                quizId, quizName, QuizType.QUIZ,
                questionItemModel.ordering[0], questionId
            )
        }
    }

    override fun getCount(): Int = questionItemModelList.count()

    /**
     * Callers must pass a List: the cast below throws ClassCastException for any other Collection,
     * such as a Set.
     */
    fun setDataList(questionItemModelList: Collection<QuestionItemModel>) {
        validateQuestionsCollection(questionItemModelList)

        this.questionItemModelList = questionItemModelList as List<QuestionItemModel>

        notifyDataSetChanged()
    }

    /**
     * The position must lie in 0 until getCount(), or the list lookup throws.
     */
    fun getQuestionItemModel(position: Int): QuestionItemModel {
        return questionItemModelList[position]
    }

    /**
     * Throws IllegalArgumentException when given null, before any state changes.
     */
    private fun validateQuestionsCollection(questionList: Collection<QuestionItemModel>?) {
        if (questionList == null) {
            throw IllegalArgumentException("The list cannot be null")
        }
    }
}
