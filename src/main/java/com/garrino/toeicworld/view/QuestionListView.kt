/*
 * Takes a Collection rather than a List, so callers need not supply an indexed, ordered list.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.QuestionItemModel

interface QuestionListView : LoadDataView {

    fun renderQuestionList(questionItemModelList: Collection<QuestionItemModel>)

}
