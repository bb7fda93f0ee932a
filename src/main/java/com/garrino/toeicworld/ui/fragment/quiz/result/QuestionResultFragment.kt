package com.garrino.toeicworld.ui.fragment.quiz.result

import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.ui.fragment.quiz.QuestionFragment

abstract class QuestionResultFragment : QuestionFragment() {

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        super.renderDetails(questionDetailsModel)
        // The base render runs first so the answer views exist before drawAnswers marks them.
        drawAnswers()
        displayExplanation()
    }

    /**
     * Shows the state of each answer (selected, correct, wrong) once the question is rendered.
     */
    internal abstract fun drawAnswers()

    /**
     * A result screen always counts as answered.
     */
    override val isAnswerSelected: Boolean get() = true

}
