/*
 * Builds a fill-in-the-blank question from the first sub-question's text. The text is split into
 * words and laid out in a FlexboxLayout as plain TextViews, line-break spacers and tappable
 * AnswerMissingText blanks for tokens containing "[index". Tapping a blank makes it the active one
 * and hands its placeholder to the presenter. renderAnswerList then fills the activity's
 * bottom-sheet list and expands it, and answerSelected applies a pick, keeping one chosen id per
 * blank in answerIdSelectedList. hashMapPlaceholderButton ties each placeholder token to its blank
 * and drives checkSelectedAnswer, checkQuestionCorrectness and nbAnswersWrong. renderDetails needs
 * the bottom-sheet fields that onViewCreated assigns.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.AnswerDetailsModel
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.model.SubQuestionDetailsModel
import com.garrino.toeicworld.presenter.AnswerMissingTextListPresenter
import com.garrino.toeicworld.ui.adapter.AnswerMissingTextListAdapter
import com.garrino.toeicworld.ui.view.ItemDecoration
import com.garrino.toeicworld.ui.view.quiz.AnswerMissingText
import com.garrino.toeicworld.view.AnswerMissingTextListView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class QuestionAnswerMissingTextFragment : QuestionAnswerFragment(), AnswerMissingTextListView, QuestionAnswer {

    private lateinit var recycler: RecyclerView
    private lateinit var bottomSheet: View
    private lateinit var layoutBottomSheet: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * The blank whose answer list is being shown. It stays null until the first tap and is used
     * both to highlight the blank and to unhighlight it when the sheet collapses.
     */
    private var answerMissingText: AnswerMissingText? = null

    /**
     * Keyed by the bracketed token exactly as cut from the text, such as "[index1]". A token that
     * appears twice overwrites the earlier entry here, although both views stay in the layout.
     */
    private val hashMapPlaceholderButton = HashMap<String, AnswerMissingText>()
    private val answerMissingTextListPresenter by lazy { AnswerMissingTextListPresenter(this) }

    /** OnClickListener */
    private val onItemClickListener = object : AnswerMissingTextListAdapter.OnItemClickListener {

        override fun onAnswerClicked(answerDetailsModel: AnswerDetailsModel) {
            // Forwards the tapped list row to the presenter instead of changing any state here.
            answerMissingTextListPresenter.onAnswerClicked(answerDetailsModel)
        }
    }

    /** AnswerMissingText Adapter */
    private val answerMissingTextListAdapter by lazy { AnswerMissingTextListAdapter() }

    /** Fragment implementation */

    override fun getLayoutId(): Int {
        return R.layout.fragment_question_answer_missing_text
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        answerMissingTextListAdapter.setOnItemClickListener(onItemClickListener)

        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.divider_answer)!!
        val dividerItemDecoration = ItemDecoration(divider)

        // The bottom sheet, its header and the answer list belong to the hosting activity rather
        // than this fragment's view, so they are looked up through requireActivity().
        bottomSheet = requireActivity().findViewById(R.id.bottomSheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        layoutBottomSheet = requireActivity().findViewById(R.id.layoutBottomSheet)

        recycler = requireActivity().findViewById(R.id.recycler)
        // The activity's list outlives this fragment, so it gets the divider once.
        if (recycler.itemDecorationCount == 0) recycler.addItemDecoration(dividerItemDecoration)
        // The layout manager and adapter are set every time, so the shared list always shows this
        // fragment's adapter.
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = answerMissingTextListAdapter
    }

    /** QuestionAnswerFragment implementation */

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        super.renderDetails(questionDetailsModel)

        // Only the first sub-question is used, and its text must not be null.
        val subQuestionDetailsModel = questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel

        // Both break forms become a "<newLine>" token with spaces around it, so split(" ") returns
        // it as a word of its own. For example, "Go to [index1].\nThen" gives ["Go", "to",
        // "[index1].", "<newLine>", "Then"].
        val list = subQuestionDetailsModel.text!!
            .replace("<br />", " <newLine> ")
            .replace("\n", " <newLine> ")
            .split(" ")
        val iterator = list.iterator()

        while (iterator.hasNext()) {
            val word = iterator.next()
            if (word.contains("[index")) {
                // The first "[" and the first "]" bound the placeholder, so a word holds at most
                // one blank. For "([index2])," startIndex is 1 and endIndex is 8 + 1 = 9, so index
                // is "[index2]", the prefix is "(" and the suffix is "),".
                val startIndex = word.indexOf("[")
                val endIndex = word.indexOf("]") + 1

                val index = word.substring(startIndex, endIndex)

                val answerMissingText = AnswerMissingText(requireContext(), index)
                answerMissingText.setPadding(
                    resources.getDimensionPixelSize(R.dimen.padding_missing_text_default),
                    0,
                    resources.getDimensionPixelSize(R.dimen.padding_missing_text_default),
                    0
                )
                answerMissingText.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        val view = v as AnswerMissingText
                        // A second tap on the active blank while the sheet is open closes the
                        // sheet. Any other tap deactivates the previous blank, activates this one
                        // and gives the presenter the sub-question's full answer list together
                        // with this blank's tag.
                        if (this@QuestionAnswerMissingTextFragment.answerMissingText == view && bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        } else {
                            /** Display answer list */
                            this@QuestionAnswerMissingTextFragment.answerMissingText?.updateState(false)
                            this@QuestionAnswerMissingTextFragment.answerMissingText = view
                            this@QuestionAnswerMissingTextFragment.answerMissingText!!.updateState(true)
                            answerMissingTextListPresenter.initialize(
                                answerDetailsModelList = (questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel).answerDetailsList,
                                placeholder = view.tag as String
                            )
                        }
                    }
                })

                // This restores earlier choices, for example after the view is rebuilt. The
                // answers for this placeholder are collected first, and any whose id is already
                // selected is shown on the blank. If several match, the last one wins.
                val answerDetailsForThisPlaceholderList = ArrayList<AnswerDetailsModel>()
                for (answerDetailsModel in (questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel).answerDetailsList) {
                    if (TextUtils.equals(index, answerDetailsModel.placeholder)) {
                        answerDetailsForThisPlaceholderList.add(answerDetailsModel)
                    }
                }

                for (answerDetailsModel in answerDetailsForThisPlaceholderList) {
                    for (id in answerIdSelectedList) {
                        if (answerDetailsModel.id == id) {
                            answerMissingText.updateState(answerDetailsModel.text!!, answerDetailsModel.isValid)
                        }
                    }
                }

                answerMissingText.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // The blank is registered before it is added, so the map size is final once the
                // loop ends.
                hashMapPlaceholderButton[index] = answerMissingText

                /** Add text placed before the button in the same word */
                if (word.indexOf("[") > 0) {
                    // The prefix text gets only left padding, so it sits right against the blank.
                    addTextView(
                        text = word.substring(0, word.indexOf("[")),
                        left = resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected)
                    )
                }

                // Views are appended in reading order, so the blank lands between its prefix and
                // suffix text.
                requireView().findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(answerMissingText)

                /** Add ending text of a sentence */
                if (word.indexOf("]") < word.length - 1) addTextView(
                    text = word.substring(word.indexOf("]") + 1, word.length),
                    right = resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected)
                )

            } else if (TextUtils.equals(word, "<newLine>")) {

                // A full-width, fixed-height spacer stands in for a line break between words.
                val view = View(context)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.height_new_line)
                )
                requireView().findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(view)
            } else {
                // Ordinary words get padding on both sides. Empty tokens from doubled spaces also
                // end up here as empty TextViews.
                addTextView(
                    text = word,
                    left = resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected),
                    right = resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected)
                )
            }
        }

        // The answer sheet is used only while the question is not validated and has answers. With
        // peekHeight 0, the collapsed sheet shows nothing.
        if (!isValidated && !subQuestionDetailsModel.answerDetailsList.isEmpty()) {
            bottomSheet.visibility = View.VISIBLE

            bottomSheetBehavior.peekHeight = 0

            /** Reset AnswerMissingText state */
            bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Collapsing by any route (dragging, tapping the header, picking an answer or
                    // tapping the same blank again) unhighlights the active blank.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) answerMissingText?.updateState(false)
                }

            })

            // Tapping the header toggles the sheet between expanded and collapsed.
            layoutBottomSheet.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    } else {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

            })

        } else {
            bottomSheet.visibility = View.GONE
        }

        // The number of distinct placeholders is stored as the number of answers this question
        // expects.
        questionDetailsModel.nbAnswers = hashMapPlaceholderButton.size

        questionDisplay()
        displayQuestionValidated()
    }

    /**
     * Left and right padding default to 0, so callers choose which side stays flush against a
     * neighbouring blank.
     */
    private fun addTextView(text: String, left: Int = 0, right: Int = 0) {
        val textView = TextView(context)
        textView.setPadding(
            left,
            0,
            right,
            0
        )
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.question_text_missing))
        // Size is given in pixels because getDimension already converts the dimension resource to
        // pixels.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.response_default)
        )
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.text = text

        requireView().findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(textView)
    }

    /** AnswerMissingTextListView implementation */

    override fun renderAnswerList(answerDetailsModelList: List<AnswerDetailsModel>) {
        // The adapter also gets the current selection along with the answers to list.
        answerMissingTextListAdapter.setAnswerDetailsModelList(
            answerDetailsModelList,
            answerIdSelectedList
        )
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Any id from the list currently shown, which holds the active blank's options, is dropped
     * before the new id is added. This keeps one choice per blank. For example, with options 4, 5
     * and 6 shown, a selection of [4, 9] and a pick of 5, the list becomes [9, 5].
     */
    override fun answerSelected(answerDetailsModel: AnswerDetailsModel) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        for (answer in answerMissingTextListAdapter.answerDetailsModelList) {
            if (answerIdSelectedList.contains(answer.id)) answerIdSelectedList.remove(answer.id)
        }
        answerIdSelectedList.add(answerDetailsModel.id)

        // The blank is found through the answer's own placeholder, not through the active view.
        if (hashMapPlaceholderButton.containsKey(answerDetailsModel.placeholder)) {
            hashMapPlaceholderButton[answerDetailsModel.placeholder]!!
                .updateState(
                    answerDetailsModel.text!!,
                    answerDetailsModel.isValid
                )
        }


        // The listener is told whether every blank now has a choice.
        questionEventListener.onClickQuestionAnswer(checkSelectedAnswer())
    }

    /** QuestionAnswer implementation */
    override fun checkSelectedAnswer() = answerIdSelectedList.size == hashMapPlaceholderButton.values.size

    override fun checkQuestionCorrectness() {
        // Each blank is disabled, and the text of the valid answer for its placeholder is passed
        // to displayError, whatever was picked.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        for (answerMissingText in hashMapPlaceholderButton.values) {
            answerMissingText.isEnabled = false

            var answerDetailsModelList = (questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel).answerDetailsList
            for (answerDetailsModel in answerDetailsModelList) {
                if (TextUtils.equals(answerMissingText.tag.toString(), answerDetailsModel.placeholder) && answerDetailsModel.isValid) {
                    answerMissingText.displayError(answerDetailsModel.text!!)
                }
            }
        }
    }

    /**
     * The loop variable only counts. The keys looked up are "[index1]" through "[indexN]", where N
     * is the number of blanks, so each of those keys must exist in the map.
     */
    override val nbAnswersWrong: Int get() {
        var nbAnswersWrong = 0

        var nb = 0
        for (answerMissingText in hashMapPlaceholderButton.values) {
            nb++
            if (hashMapPlaceholderButton["[index$nb]"]!!.isAnswerWrong()) nbAnswersWrong++
        }

        return nbAnswersWrong
    }

    /**
     * The timer hooks do nothing for this question type.
     */
    override fun pauseTime() {}

    override fun startTime() {}

    companion object {

        /**
         * The two factories differ only in whether categoryName goes into the argument bundle
         * built by createBundle.
         */
        fun newInstance(
            categoryName: String,
            quizId: Int,
            quizName: String,
            quizType: QuizType,
            questionPosition: Int,
            questionId: Int
        ): QuestionAnswerMissingTextFragment {
            return QuestionAnswerMissingTextFragment().apply {
                arguments = QuestionAnswerFragment.createBundle(
                    categoryName,
                    quizId,
                    quizName,
                    quizType,
                    questionPosition,
                    questionId
                )
            }
        }

        fun newInstance(
            quizId: Int,
            quizName: String,
            quizType: QuizType,
            questionPosition: Int,
            questionId: Int
        ): QuestionAnswerMissingTextFragment {
            return QuestionAnswerMissingTextFragment().apply {
                arguments = QuestionAnswerFragment.createBundle(
                    quizId,
                    quizName,
                    quizType,
                    questionPosition,
                    questionId
                )
            }
        }
    }

}
