/*
 * Base screen for one quiz question. Subclasses supply the layout and the answer outcome, while
 * this class reads the question's ids and names from arguments built by createBundle, binds the
 * shared views and asks a presenter for the question details. The presenter calls back through the
 * view methods (showLoading, hideLoading, renderDetails, showError), and renderDetails stores the
 * model that the explanation code reads later. Subclasses call displayExplanation; it checks
 * premium status off the main thread and shows either the full explanation card or a teaser that
 * leads to the premium screen.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.domain.question.interactor.GetDetails
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.presenter.QuestionDetailsPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.adapter.ArticleListAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.fragment.dialog.ArticleDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.ReportIssueDialogFragment
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.QuestionDetailsView
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Views are bound in onViewCreated and the model is set in renderDetails, so subclass code that
 * touches contentQuestion or questionDetailsModel must run after those.
 */
abstract class QuestionFragment : BaseFragment(), QuestionDetailsView {

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * Argument values are read on first access, so none may be touched before arguments are set; a
     * missing int key reads as 0.
     */
    protected val questionId: Int by lazy {
        requireArguments().getInt(KEY_QUESTION_ID)
    }

    protected val quizId: Int by lazy {
        requireArguments().getInt(KEY_QUIZ_ID)
    }

    protected val questionPosition: Int by lazy {
        requireArguments().getInt(KEY_QUESTION_POSITION)
    }

    /**
     * createBundle always stores a name, and the shorter overload stores an empty one, so the
     * non-null assertion holds for bundles made there.
     */
    protected val categoryName: String by lazy {
        requireArguments().getString(KEY_CATEGORY_NAME)!!
    }

    protected val quizName: String by lazy {
        requireArguments().getString(KEY_QUIZ_NAME)!!
    }

    /**
     * The type is stored as its enum ordinal, so reordering the QuizType entries changes which
     * type saved arguments map to.
     */
    protected val quizType: QuizType by lazy {
        QuizType.values()[requireArguments().getInt(KEY_QUIZ_TYPE)]
    }

    /**
     * Supplied by subclasses. Both explanation views use it to choose between wrong and right
     * titles, icons and colors.
     */
    protected abstract val nbAnswersWrong: Int

    /**
     * Read once when the presenter is first created, and again each time an explanation is shown
     * to decide whether to scroll to it.
     */
    protected abstract val isAnswerSelected: Boolean

    protected lateinit var contentQuestion: ViewGroup
    private lateinit var loadingView: ProgressBar
    private lateinit var containerScrollView: ScrollView
    private lateinit var explanationCardView: CardView
    private lateinit var explanationPremiumView: ViewGroup
    private lateinit var premiumButton: Button
    private lateinit var explanationContentView: TextView
    private lateinit var explanationTitleView: TextView
    private lateinit var explanationImage: ImageView
    private lateinit var recyclerArticle: RecyclerView

    protected lateinit var questionDetailsModel: QuestionDetailsModel

    /**
     * Holds the premium-check subscription; it is cleared in onStop.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built on first use with isAnswerSelected as it is at that moment; later changes to that
     * value are not passed to the presenter.
     */
    private val questionDetailsPresenter: QuestionDetailsPresenter by lazy {
        QuestionDetailsPresenter(
            GetDetails(
                (requireActivity().application as ToeicApplication).questionRepository
            ), isAnswerSelected
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The report-issue menu exists only for the QUIZ quiz type.
        setHasOptionsMenu(quizType == QuizType.QUIZ)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_report_issue, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_report_issue) {
            displayDialogReportIssue()
            true
        } else super.onOptionsItemSelected(item)
    }

    open fun displayDialogReportIssue() {
        // Opens the dialog only when canTransitionFragment allows it, passing the quiz and
        // question ids, the quiz name and the question position.
        if (canTransitionFragment) {
            ReportIssueDialogFragment.newInstanceQuiz(
                quizId,
                quizName,
                questionId,
                questionPosition
            )
                .show(childFragmentManager, ReportIssueDialogFragment.TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = view.findViewById(R.id.loading)
        // Tints the spinner with the accent color; SRC_IN keeps the spinner's shape and replaces
        // its color.
        loadingView.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )

        contentQuestion = view.findViewById(R.id.contentQuestion)
        containerScrollView = view.findViewById(R.id.scrollView)

        explanationCardView = view.findViewById(R.id.explanationCardView)
        explanationTitleView = view.findViewById(R.id.explanationTitle)
        explanationContentView = view.findViewById(R.id.explanationContent)
        explanationImage = view.findViewById(R.id.explanationImage)
        explanationPremiumView = view.findViewById(R.id.explanationPremium)
        premiumButton = view.findViewById(R.id.premiumButton)
        recyclerArticle = view.findViewById(R.id.recycler_article)
    }

    override fun onStart() {
        super.onStart()
        // Loads only when no model is set yet, so stopping and restarting the same fragment
        // instance keeps the rendered question without a new request.
        if (!isQuestionDetailsModelInitialized()) {
            loadQuestionDetail()
        }
    }

    override fun onStop() {
        // Stops the presenter and drops any pending premium check, so its result never reaches the
        // views of a stopped fragment. clear, unlike dispose, keeps the composite usable for later
        // subscriptions.
        questionDetailsPresenter.onStop()
        compositeDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        questionDetailsPresenter.onDestroy()
        super.onDestroy()
    }

    private fun isQuestionDetailsModelInitialized(): Boolean {
        return this::questionDetailsModel.isInitialized
    }

    private fun loadQuestionDetail() {
        questionDetailsPresenter.initialize(
            this,
            (requireActivity().application as ToeicApplication).userToeicId,
            questionId,
            quizId
        )
    }

    /**
     * The stored model is what the explanation views read later, and it also marks the question as
     * loaded for onStart.
     */
    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        this.questionDetailsModel = questionDetailsModel
        renderArticle(questionDetailsModel)
    }

    protected fun displayExplanation() {
        // The premium lookup runs on the io scheduler and delivers on the main thread. Its
        // subscription joins compositeDisposable so onStop can cancel it.
        IsPremium((activity?.application as ToeicApplication).billingRepository)
            .buildUseCaseSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(disposable: Disposable) {
                    compositeDisposable.add(disposable)
                }

                override fun onSuccess(isPremium: Boolean) {
                    if (canTransitionFragment) {
                        // Without an explanation there is nothing to hold back, so the full card
                        // is shown even to non-premium users; the full view then hides the empty
                        // text.
                        if (isPremium || questionDetailsModel.explanation.isNullOrEmpty()) {
                            displayExplanationFull()
                        } else {
                            displayExplanationPremium()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    log("QuizListFragment", e)
                }
            })
    }

    /**
     * Shows a teaser in place of the explanation text: the outcome title and icon in premium
     * colors, plus a button that logs an analytics event and opens the premium screen.
     */
    private fun displayExplanationPremium() {
        explanationCardView.visibility = View.VISIBLE
        explanationContentView.visibility = View.GONE
        explanationPremiumView.visibility = View.VISIBLE

        premiumButton.setOnClickListener {
            context?.let {
                val analyticsEngine = AnalyticsEngine.getInstance(it)
                analyticsEngine.logEvent(AnalyticsEngine.EVENT_EXPLANATION_GO_PREMIUM)
            }
            startActivity(HomeActivity.buildIntentPremium(requireContext()))
        }


        // When isAnswerSelected is false, the card is scrolled into view. The 100 ms delay lets
        // the card made visible above be laid out before its y is read.
        if (!isAnswerSelected) {
            containerScrollView.postDelayed({
                containerScrollView.smoothScrollTo(
                    containerScrollView.x.toInt(),
                    explanationCardView.y.toInt()
                )
            }, 100)
        }

        val answersWrong = nbAnswersWrong
        val title: String
        @DrawableRes val drawableRes: Int
        if (answersWrong > 0) {
            // Example: 3 sub-questions with 2 wrong picks the plural resource for quantity 2 and
            // formats 2 into it. A single sub-question always uses the fixed wrong title.
            title = if (questionDetailsModel.nbAnswers == 1) {
                getString(R.string.explanation_title_wrong)
            } else {
                resources.getQuantityString(
                    R.plurals.explanation_title_wrong_plurals,
                    answersWrong,
                    answersWrong
                )
            }
            drawableRes = R.drawable.ic_answer_selected_wrong_premium
        } else {
            title = if (questionDetailsModel.nbAnswers == 1) {
                getString(R.string.explanation_title_good)
            } else {
                getString(R.string.explanation_titles_good)
            }
            drawableRes = R.drawable.ic_answer_selected_right_premium
        }

        @ColorInt val colorTitle = ContextCompat.getColor(requireContext(), R.color.explanation_premium_title)

        explanationTitleView.text = title
        explanationTitleView.setTextColor(colorTitle)

        val drawable = AppCompatResources.getDrawable(requireContext(), drawableRes)
        explanationImage.setImageDrawable(drawable)

        @ColorInt val colorBackground = ContextCompat.getColor(requireContext(), R.color.explanation_premium)
        explanationCardView.setCardBackgroundColor(colorBackground)
    }

    /**
     * Shows the explanation text, if there is any, under a title, icon and background chosen from
     * nbAnswersWrong. Any wrong answer gives the generic explanation title on the wrong color;
     * none gives the singular or plural good title on the right color.
     */
    private fun displayExplanationFull() {
        explanationCardView.visibility = View.VISIBLE
        explanationContentView.visibility = View.VISIBLE
        explanationPremiumView.visibility = View.GONE

        val explanation = questionDetailsModel.explanation
        // Empty text hides the content view again after it was made visible above.
        if (!TextUtils.isEmpty(explanation)) {
            explanationContentView.visibility = View.VISIBLE
            // The flagged fromHtml overload needs API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                explanationContentView.text = Html.fromHtml(explanation, Html.FROM_HTML_MODE_LEGACY)
            } else {
                explanationContentView.text = Html.fromHtml(explanation)
            }
        } else {
            explanationContentView.visibility = View.GONE
        }

        if (!isAnswerSelected) {
            containerScrollView.postDelayed({
                containerScrollView.smoothScrollTo(
                    containerScrollView.x.toInt(),
                    explanationCardView.y.toInt()
                )
            }, 100)
        }

        val title: String?
        @DrawableRes val drawableRes: Int
        if (nbAnswersWrong > 0) {
            title = getString(R.string.explanation_title_explanation)
            drawableRes = R.drawable.ic_explanation_wrong
            @ColorInt val colorBackground = ContextCompat.getColor(requireContext(), R.color.explanation_wrong)
            explanationCardView.setCardBackgroundColor(colorBackground)
        } else {
            title = if (questionDetailsModel.nbAnswers == 1) {
                getString(R.string.explanation_title_good)
            } else {
                getString(R.string.explanation_titles_good)
            }
            drawableRes = R.drawable.ic_answer_selected_right
            @ColorInt val colorBackground = ContextCompat.getColor(requireContext(), R.color.explanation_right)
            explanationCardView.setCardBackgroundColor(colorBackground)
        }

        explanationTitleView.text = title
        // The title is white here, while the premium teaser uses its own title color.
        explanationTitleView.setTextColor(Color.WHITE)

        val drawable = AppCompatResources.getDrawable(requireContext(), drawableRes)
        explanationImage.setImageDrawable(drawable)
    }

    /**
     * Both error methods anchor the snackbar to the activity's content view and do nothing while
     * the fragment has no activity.
     */
    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(
                it.findViewById<View>(android.R.id.content), message,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(
                it.findViewById<View>(android.R.id.content), getString(R.string.no_network_connection),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The loading spinner and the scroll container are shown one at a time.
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        containerScrollView.visibility = View.GONE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        containerScrollView.visibility = View.VISIBLE
    }

    companion object {
        private const val KEY_QUIZ_ID = "QUIZ_ID"
        private const val KEY_QUESTION_ID = "QUESTION_ID"
        private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"
        private const val KEY_QUIZ_NAME = "QUIZ_NAME"
        private const val KEY_QUIZ_TYPE = "QUIZ_TYPE"
        private const val KEY_QUESTION_POSITION = "QUESTION_POSITION"

        fun createBundle(
            quizId: Int,
            quizName: String,
            quizType: QuizType,
            questionPosition: Int,
            questionId: Int
        ): Bundle {
            return createBundle("", quizId, quizName, quizType, questionPosition, questionId)
        }

        fun createBundle(
            categoryName: String,
            quizId: Int,
            quizName: String,
            quizType: QuizType,
            questionPosition: Int,
            questionId: Int
        ): Bundle {
            // These keys must match the lazy readers above; the quiz type goes in as its ordinal.
            val args = Bundle()
            args.putInt(KEY_QUIZ_ID, quizId)
            args.putInt(KEY_QUESTION_ID, questionId)
            args.putString(KEY_CATEGORY_NAME, categoryName)
            args.putString(KEY_QUIZ_NAME, quizName)
            args.putInt(KEY_QUIZ_TYPE, quizType.ordinal)
            args.putInt(KEY_QUESTION_POSITION, questionPosition)
            return args
        }
    }

    private fun renderArticle(questionDetailsModel: QuestionDetailsModel) {
        // A null or empty list of article ids hides the article list.
        if (questionDetailsModel.articleListId == null || questionDetailsModel.articleListId.isEmpty()) {
            recyclerArticle.visibility = View.GONE
        } else {
            recyclerArticle.visibility = View.VISIBLE
            // The span count equals the number of articles, so all of them sit in one row.
            recyclerArticle.layoutManager =
                GridLayoutManager(context, questionDetailsModel.articleListId.size)
            recyclerArticle.adapter = ArticleListAdapter(
                questionDetailsModel.articleListId,
                object : ArticleListAdapter.OnItemClickListener {
                    override fun onArticleClicked(okulusId: String) {
                        // Opens the article dialog only if none is already attached under its tag,
                        // so repeated taps do not stack copies. The dialog receives all the
                        // article ids plus the tapped one.
                        if (childFragmentManager.findFragmentByTag(ArticleDialogFragment.TAG) == null) {
                            val fragmentTransaction = childFragmentManager.beginTransaction()
                            fragmentTransaction.add(
                                ArticleDialogFragment.newInstance(
                                    questionDetailsModel.articleListId, okulusId
                                ), ArticleDialogFragment.TAG
                            )
                            fragmentTransaction.commit()
                        }
                    }
                })
        }
    }
}
