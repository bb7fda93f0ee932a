/*
 * Shows a quiz's questions as swipeable pages in a ViewPager, loaded through a presenter built on
 * GetQuestionList and the application's quizRepository. The quiz id, quiz name, category name and
 * starting question id come from intent extras that buildBundle writes. onStart asks the presenter
 * to load only while the pager adapter is empty. renderQuestionList then fills the adapter, picks
 * the page and sets the action bar title. currentQuestionPosition is shared by all these steps: it
 * is restored from saved state, updated on each page selection and saved again.
 */
package com.garrino.toeicworld.ui.activity

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.QuestionItemModel
import com.garrino.toeicworld.presenter.QuestionResultListPresenter
import com.garrino.toeicworld.ui.adapter.QuestionResultListPagerAdapter
import com.garrino.toeicworld.view.QuestionResultListView
import com.google.android.material.snackbar.Snackbar

/**
 * Intent extra keys read by the lazy properties below and written by buildBundle, so both sides
 * must keep using these same constants.
 */
private const val KEY_QUESTION_ID = "QUESTION_ID"

private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"

private const val KEY_QUIZ_ID = "QUIZ_ID"

private const val KEY_QUIZ_NAME = "QUIZ_NAME"

private const val STATE_CURRENT_QUESTION_POSITION = "STATE_CURRENT_QUESTION_POSITION"

class QuestionResultListActivity : BaseActivity(), QuestionResultListView {

    /**
     * Both views are looked up on first access, which is only valid after setContentView has run
     * in onCreate.
     */
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val loadingView by lazy { findViewById<ProgressBar>(R.id.loadingView) }

    /**
     * A missing quiz id falls back to -1, while the string extras are force-unwrapped and throw on
     * first access if the intent has no such bundle.
     */
    private val quizId by lazy { intent!!.extras!!.getInt(KEY_QUIZ_ID, -1) }
    private val quizName by lazy { intent!!.extras!!.getString(KEY_QUIZ_NAME)!! }
    private val categoryName by lazy { intent!!.extras!!.getString(KEY_CATEGORY_NAME)!! }
    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    private val currentQuestionId by lazy { intent!!.extras!!.getInt(KEY_QUESTION_ID) }

    private val questionResultListPresenter by lazy {
        QuestionResultListPresenter(
            GetQuestionList(
                (application as ToeicApplication).quizRepository
            )
        )
    }
    /**
     * The adapter is first created in onCreate when it is assigned to the pager, so the category,
     * quiz id and quiz name extras are read at that point.
     */
    private val questionResultListPagerAdapter by lazy {
        QuestionResultListPagerAdapter(
            supportFragmentManager,
            categoryName,
            quizId,
            quizName
        )
    }

    /**
     * -1 means no page is chosen yet, so computePositionToDisplay falls back to looking up
     * currentQuestionId.
     */
    private var currentQuestionPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is restored before the adapter is attached, so a later renderQuestionList keeps the
        // restored page instead of jumping back to the starting question.
        savedInstanceState?.apply {
            currentQuestionPosition = getInt(STATE_CURRENT_QUESTION_POSITION)
        }

        setContentView(R.layout.activity_view_pager)

        viewPager.adapter = questionResultListPagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Recording the selection lets onSaveInstanceState keep the page the user swiped
                // to.
                currentQuestionPosition = position
                updateTitle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Management of the click on back button, we close this activity and return to the previous one
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onStart() {
        super.onStart()
        // The load is skipped when pages already exist, for example when returning from onStop. A
        // recreated activity has a new, empty adapter, so it loads again.
        if (questionResultListPagerAdapter.count == 0) {
            questionResultListPresenter.initialize(
                this,
                (application as ToeicApplication).userToeicId,
                quizId
            )
        }
    }

    override fun onStop() {
        questionResultListPresenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        questionResultListPresenter.onDestroy()
        // The adapter is detached from the pager as the activity goes away.
        viewPager.adapter = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_QUESTION_POSITION, currentQuestionPosition)
        super.onSaveInstanceState(outState)
    }

    override fun renderQuestionList(questionItemModelList: Collection<QuestionItemModel>) {
        // The adapter is filled first, so updateTitle can read the model at the chosen position.
        questionResultListPagerAdapter.setDataList(questionItemModelList)

        currentQuestionPosition = computePositionToDisplay(questionItemModelList as List<QuestionItemModel>)
        viewPager.setCurrentItem(currentQuestionPosition, false)
        updateTitle(currentQuestionPosition)
    }

    /**
     * With ids [12, 7, 30] and currentQuestionId 7, the result is 1, and an unknown id gives 0. A
     * restored position such as 2 is returned unchanged.
     */
    private fun computePositionToDisplay(questionPagerItemModelList: List<QuestionItemModel>): Int {
        var position = currentQuestionPosition
        if (position < 0) {
            // The list need not be sorted by id.
            val index = questionPagerItemModelList.indexOfFirst { it.id == currentQuestionId }

            // If the id is not found, the first question is shown.
            position = if (index < 0) 0 else index
        }
        return position
    }

    private fun updateTitle(pagerCurrentPosition: Int) {
        val questionPagerItemModel = questionResultListPagerAdapter.getQuestionItemModel(pagerCurrentPosition)
        // An ordering of [5] uses the singular label with 5. Otherwise the first two entries fill
        // the plural label, so [3, 4] gives 3 and 4.
        if (questionPagerItemModel.ordering.size == 1) {
            supportActionBar?.title = getString(
                R.string.question_label,
                questionPagerItemModel.ordering[0]
            )
        } else {
            supportActionBar?.title = getString(
                R.string.questions_label,
                questionPagerItemModel.ordering[0],
                questionPagerItemModel.ordering[1]
            )
        }
    }

    override fun showError(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showErrorInternet() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show()
    }

    override fun showLoading() {
        // The spinner is tinted with the accent color each time before it is shown.
        loadingView.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            ), PorterDuff.Mode.SRC_IN
        )
        loadingView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    companion object {
        fun buildBundle(categoryName: String, quizId: Int, quizName: String, questionId : Int): Bundle {
            return Bundle().apply {
                putString(KEY_CATEGORY_NAME, categoryName)
                putInt(KEY_QUIZ_ID, quizId)
                putString(KEY_QUIZ_NAME, quizName)
                putInt(KEY_QUESTION_ID, questionId)
            }
        }

        /**
         * The category is stored as a non-null string so that the force-unwrapped categoryName
         * read still succeeds.
         */
        fun buildBundle(quizId: Int, quizName: String, questionId : Int): Bundle {
            return Bundle().apply {
                putString(KEY_CATEGORY_NAME, "")
                putInt(KEY_QUIZ_ID, quizId)
                putString(KEY_QUIZ_NAME, quizName)
                putInt(KEY_QUESTION_ID, questionId)
            }
        }
    }
}
