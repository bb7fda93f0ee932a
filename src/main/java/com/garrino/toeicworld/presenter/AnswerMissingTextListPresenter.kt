/*
 * Keeps only the answers tied to one placeholder and hands that subset to the view. A clicked
 * answer is passed straight back to the view, and no state is kept beyond the view reference.
 */
package com.garrino.toeicworld.presenter

import android.text.TextUtils
import com.garrino.toeicworld.model.AnswerDetailsModel
import com.garrino.toeicworld.view.AnswerMissingTextListView

class AnswerMissingTextListPresenter(private val answerMissingTextListView: AnswerMissingTextListView) {

    fun initialize(answerDetailsModelList: List<AnswerDetailsModel>, placeholder: String) {
        val subList = ArrayList<AnswerDetailsModel>()
        for (answerDetailsModel in answerDetailsModelList)
            // TextUtils.equals treats two nulls as equal, so a null placeholder matches answers
            // whose placeholder is also null. If nothing matches, an empty list is rendered.
            if (TextUtils.equals(placeholder, answerDetailsModel.placeholder)) {
                subList.add(answerDetailsModel)
            }
        showInView(subList)
    }

    private fun showInView(answerDetailsModelList: List<AnswerDetailsModel>){
        answerMissingTextListView.renderAnswerList(answerDetailsModelList)
    }

    fun onAnswerClicked(answerDetailsModel: AnswerDetailsModel) {
        answerMissingTextListView.answerSelected(answerDetailsModel)
    }

}
