/*
 * Runs a single quiz screen. A presenter loads the quiz's questions, each question is shown in its
 * own answer fragment tagged by question id, and one floating button first validates the current
 * answer and then moves to the next question. On a fresh launch, onStart loads an ad and its close
 * callback starts the quiz; after recreation, onStart resumes directly. The presenter then calls
 * renderQuestionList, which shows the instructions, a question or the result screen. Each
 * question's id is written to the repository as it is shown; past the last question the quiz is
 * marked finished and scored, then the result fragment replaces the questions. Repository calls
 * run on the IO scheduler and report back on the main thread.
 */
package com.garrino.toeicworld.ui.activity

import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.quiz.interactor.AddScore
import com.garrino.toeicworld.domain.quiz.interactor.DeleteCurrentState
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.domain.quiz.interactor.SetCurrentQuestionId
import com.garrino.toeicworld.domain.quiz.interactor.SetEndStatus
import com.garrino.toeicworld.domain.user.interactor.GetNbQuizzesEnd
import com.garrino.toeicworld.engine.AdEngine
import com.garrino.toeicworld.engine.OnAdListener
import com.garrino.toeicworld.model.QuestionItemModel
import com.garrino.toeicworld.presenter.QuestionListPresenter
import com.garrino.toeicworld.ui.fragment.dialog.RatingDialogFragment
import com.garrino.toeicworld.ui.fragment.quiz.InstructionEventListener
import com.garrino.toeicworld.ui.fragment.quiz.QuizInstructionFragment
import com.garrino.toeicworld.ui.fragment.quiz.QuizResultFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswer
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerMissingTextFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerSelectableFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionEventListener
import com.garrino.toeicworld.utils.getOldFragment
import com.garrino.toeicworld.utils.getRatingDisplayQuiz
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.setRatingDisplayQuiz
import com.garrino.toeicworld.utils.PutSingleObserver
import com.garrino.toeicworld.view.QuestionListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Tag passed to log in the error callbacks below.
 */
private const val TAG = "QuizActivity"

/**
 * Acts as the view given to QuestionListPresenter and as the listener given to AdEngine, so their
 * callbacks arrive in the overrides below.
 */
class QuizActivity : BaseActivity(), QuestionListView, QuestionEventListener,
        InstructionEventListener, OnAdListener {

    /**
     * Views are looked up lazily on first use, which must come after setContentView in onCreate.
     */
    private val nextQuestionButton by lazy { findViewById<FloatingActionButton>(R.id.nextQuestionButton) }
    private val loadingView by lazy { findViewById<ProgressBar>(R.id.loadingView) }
    private val quizInfoView by lazy { findViewById<View>(R.id.quizInfoView) }
    private val quizNameView by lazy { findViewById<TextView>(R.id.quizNameView) }
    private val quizPositionView by lazy { findViewById<TextView>(R.id.quizPositionView) }
    private val quizProgress by lazy { findViewById<ProgressBar>(R.id.quizProgress) }

    /**
     * Last value reported through onClickQuestionAnswer; replayed through onQuestionDisplay when
     * an existing question fragment is shown again.
     */
    private var canGoNextQuestion: Boolean = false
    /**
     * Taken from the intent; cleared in onQuestionStart so later renders go straight to questions.
     */
    private var displayInstructionStart: Boolean = false
    /**
     * Once true, renderQuestionList and startOrResumeQuiz both lead to the result screen, and the
     * question list is left out of the saved state.
     */
    private var displayScore: Boolean = false
    /**
     * True only after restoring from a saved bundle; it suppresses the loading spinner and makes
     * onStart skip the ad.
     */
    private var haveSaveInstance: Boolean = false
    /**
     * Decides what a button click does: false validates the current question, true advances. It is
     * reset on each advance and saved across recreation.
     */
    private var isValidated: Boolean = false
    /**
     * Sum of scoreMax over all items, not the item count: three items with scoreMax 2, 1 and 3
     * give 6.
     */
    private var nbQuestionsTotal: Int = 0

    /**
     * Kept so that a running progress animation can be cancelled before the next one starts.
     */
    private lateinit var progressAnimation: ObjectAnimator
    private lateinit var questionItemModelList: List<QuestionItemModel>
    /**
     * The four intent values are read lazily; the !! operators make a missing extras bundle or
     * name throw on first access, and the ids fall back to -1.
     */
    private val quizId by lazy { intent!!.extras!!.getInt(QUIZ_ID, -1) }
    private val quizName by lazy { intent!!.extras!!.getString(QUIZ_NAME)!! }
    private val categoryId by lazy { intent!!.extras!!.getInt(CATEGORY_ID, -1) }
    private val categoryName by lazy { intent!!.extras!!.getString(CATEGORY_NAME)!! }

    /**
     * -1 means no question chosen or no position in the list yet; both at -1 without displayScore
     * is what startOrResumeQuiz treats as a fresh start.
     */
    private var currentQuestionId: Int = -1
    private var currentQuestionPosition: Int = -1

    /**
     * Holds the subscriptions this activity adds itself, so onStop can drop their pending
     * callbacks.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built on first use with the application's quizRepository; the application must be a
     * ToeicApplication or the cast throws.
     */
    private val questionListPresenter: QuestionListPresenter by lazy {
        QuestionListPresenter(
                GetQuestionList((application as ToeicApplication).quizRepository)
        )
    }
    private val adEngine: AdEngine by lazy { AdEngine(this, this) }

    /**
     * False both before the list is set and when it is empty.
     */
    private val isQuestionListLoad: Boolean
        get() = this::questionItemModelList.isInitialized && questionItemModelList.isNotEmpty()

    /**
     * Tag is the prefix plus the id, so id 42 looks up "CURRENT_QUESTION_TAG42"; this is null when
     * no such fragment exists.
     */
    private val currentQuestionFragment: QuestionAnswer?
        get() = supportFragmentManager.findFragmentByTag("$CURRENT_QUESTION_TAG$currentQuestionId") as QuestionAnswer?


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.include_quiz)
        // First access of quizName, so a missing name fails here.
        AnalyticsEngine.getInstance(this).logScreen(TEST_ID + quizName)

        // Intent values are read first; the saved state below then overrides displayScore, so a
        // restored screen keeps its own state.
        intent?.let { intent ->
            intent.extras?.let { bundle ->
                currentQuestionId = bundle.getInt(QUESTION_ID, -1)
                displayScore = bundle.getBoolean(DISPLAY_SCORE)
                displayInstructionStart = bundle.getBoolean(DISPLAY_INSTRUCTION)
            }
        }

        savedInstanceState?.let { saveInstanceState ->
            loadingView.visibility = View.GONE
            extractedSavedInstanceState(saveInstanceState)
        }
        // Stays disabled and hidden until an answer fragment reports that the learner can go on.
        nextQuestionButton.isEnabled = false
        nextQuestionButton.hide()
        nextQuestionButton.setOnClickListener {
            // Two-phase click: the first press asks the fragment to validate, and the press after
            // onQuestionValidated advances.
            if (canTransitionFragment) {
                if (isValidated) {
                    // Disabled before advancing so a quick second tap cannot skip a question.
                    nextQuestionButton.isEnabled = false
                    displayNextQuestion()
                } else {
                    currentQuestionFragment?.validateQuestion(true)
                }
            }
        }
    }


    override fun showLoading() {
        // After a restore the spinner stays hidden, since onCreate already hid it.
        if (!haveSaveInstance) {
            loadingView.apply {
                // Tints the indeterminate spinner with the accent color.
                indeterminateDrawable.setColorFilter(
                        ContextCompat.getColor(this@QuizActivity, R.color.colorAccent), PorterDuff.Mode.SRC_IN
                )
                visibility = View.VISIBLE
            }
        }
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun showError(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showErrorInternet() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Up navigation finishes directly and skips the rating check done in onBackPressed.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Called after the instructions; it starts from the first item, so the list must not be empty.
     */
    override fun onQuestionStart(timeAudioRemainingMs: Int) {
        displayInstructionStart = false
        currentQuestionPosition = 0
        questionItemModelList[currentQuestionPosition].let { question ->
            setCurrentQuestionId(question.id)
            displayQuizQuestion(question)
            quizInfoView.visibility = View.VISIBLE
        }
    }

    /**
     * Restores what onSaveInstanceState wrote; the list is only present when the score was not
     * being shown.
     */
    private fun extractedSavedInstanceState(savedInstanceState: Bundle) {
        haveSaveInstance = true
        currentQuestionPosition = savedInstanceState.getInt(STATE_CURRENT_QUESTION_POSITION)
        isValidated = savedInstanceState.getBoolean(STATE_QUESTION_VALIDATE)
        displayScore = savedInstanceState.getBoolean(STATE_DISPLAY_SCORE)
        if (!displayScore) {
            savedInstanceState.getParcelableArrayList<QuestionItemModel>(STATE_QUESTION)?.let { question ->
                questionItemModelList = question
            }
        }
    }

    override fun renderQuestionList(questionItemModelList: Collection<QuestionItemModel>) {
        // The incoming collection is cast, so it must actually be a List.
        this.questionItemModelList = questionItemModelList as List<QuestionItemModel>
        nbQuestionsTotal = questionItemModelList.sumBy { it.scoreMax.toInt() }
        if (currentQuestionPosition < 0) {
            // A question id from the intent is turned into a position by binary search, which
            // expects the list sorted by id. For ids [3, 5, 9], id 5 gives 1, while id 7 is absent
            // and gives -3, which falls back to 0 below.
            if (currentQuestionId >= 0) {
                currentQuestionPosition =
                        this.questionItemModelList.binarySearchBy(currentQuestionId) { it.id }
            }
        }

        // Instructions appear only when requested and no position was found; a search that
        // returned exactly -1 also lands here.
        if (displayInstructionStart && currentQuestionPosition == -1) {
            displayInstruction()
        } else {
            if (currentQuestionPosition < 0) {
                currentQuestionPosition = 0
            }
            // A position at or past the end, such as a restored position equal to the size, or the
            // score flag leads to the result screen.
            if (currentQuestionPosition < questionItemModelList.size && !displayScore) {
                this.questionItemModelList[currentQuestionPosition].let { question ->
                    setCurrentQuestionId(question.id)
                    displayQuizQuestion(question)
                    quizInfoView.visibility = View.VISIBLE
                }
            } else {
                displayScore()
            }
        }
    }

    /**
     * Every change of fragment here and below is guarded by canTransitionFragment.
     */
    private fun displayQuizQuestion(questionItemModel: QuestionItemModel) {
        if (canTransitionFragment) {
            // A question restored as already validated shows the next icon, so the next click
            // advances.
            if (isValidated) {
                nextQuestionButton.apply {
                    hide()
                    setImageResource(R.drawable.ic_next)
                    show()
                }
            }

            currentQuestionId = questionItemModel.id
            // An existing fragment with this tag is reused instead of being created again.
            val oldFragment: Fragment? =
                    supportFragmentManager.findFragmentByTag("$CURRENT_QUESTION_TAG$currentQuestionId")
            if (oldFragment == null) {
                nextQuestionButton.apply {
                    isEnabled = false
                    hide()
                    setImageResource(R.drawable.ic_validate)

                }
                // The when expression must cover every Question.Type, so a new type needs a branch
                // here; ordering[0] is passed as the question's number.
                val fragment = when (questionItemModel.type) {
                    Question.Type.SELECTABLE_SINGLE, Question.Type.SELECTABLE_ALL -> QuestionAnswerSelectableFragment.newInstance(
                            categoryName, quizId, quizName, QuizType.QUIZ, questionItemModel.ordering[0], currentQuestionId
                    )
                    Question.Type.MISSING_WORD -> QuestionAnswerMissingTextFragment.newInstance(
                            categoryName, quizId, quizName, QuizType.QUIZ, questionItemModel.ordering[0], currentQuestionId
                    )
                }
                val fragmentTransaction = supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                fragmentTransaction
                        .replace(R.id.fragmentContainer, fragment, "$CURRENT_QUESTION_TAG$currentQuestionId")
                        .commit()
            } else {
                // A reused fragment does not report again, so the last stored canGoNextQuestion is
                // replayed.
                onQuestionDisplay(canGoNextQuestion)
            }
            updateInfoQuiz(questionItemModel.ordering[0])
        }
    }

    /**
     * The button only reacts once the list is loaded.
     */
    override fun onClickQuestionAnswer(canGoNextQuestion: Boolean) {
        this.canGoNextQuestion = canGoNextQuestion
        if (isQuestionListLoad) {
            if (canGoNextQuestion) {
                nextQuestionButton.apply {
                    isEnabled = true
                    show()
                }
            } else {
                nextQuestionButton.apply {
                    isEnabled = false
                    hide()
                }
            }
        }
    }

    private fun displayNextQuestion() {
        if (canTransitionFragment) {
            isValidated = false
            // Pre-increment: with 5 items and position 4, the position becomes 5 and the quiz
            // finishes.
            if (++currentQuestionPosition < questionItemModelList.size) {
                questionItemModelList[currentQuestionPosition].let { question ->
                    setCurrentQuestionId(question.id)
                    displayQuizQuestion(question)
                }
            } else {
                finishQuiz()
            }
        }
    }

    private fun startOrResumeQuiz() {
        // A fresh start (no question id from the intent, no restored position, not on the score
        // screen) first deletes the stored progress and only then loads the questions. If that
        // deletion fails, the list never loads: the loading view goes and the error shows.
        if (currentQuestionId < 0 &&
                currentQuestionPosition < 0 &&
                !displayScore
        ) {

            // Deletes the stored progress for this user and quiz before the list is loaded.
            DeleteCurrentState((application as ToeicApplication).quizRepository)
                    .buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Boolean> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        // The presenter is started whatever Boolean the deletion returns.
                        override fun onSuccess(aBoolean: Boolean) {
                            questionListPresenter.initialize(
                                    this@QuizActivity, (application as ToeicApplication).userToeicId, quizId
                            )
                        }

                        override fun onError(e: Throwable) {
                            log(TAG, e)
                            hideLoading()
                            showError("onError : ${e.message}")
                        }
                    })
        } else {
            // Resume path: the list is reloaded, or the result screen is shown directly.
            if (!displayScore) {
                questionListPresenter.initialize(
                        this@QuizActivity, (application as ToeicApplication).userToeicId, quizId
                )
            } else
                displayScore()
        }
    }

    override fun onInstructionViewCreated() {}

    override fun onQuestionViewCreated() {}

    /**
     * The button is always enabled here but only shown when the fragment allows going on.
     */
    override fun onQuestionDisplay(canGoNextQuestion: Boolean) {
        nextQuestionButton.let { button ->
            button.isEnabled = true
            if (canGoNextQuestion)
                button.show()
            else
                button.hide()
        }
    }

    override fun onQuestionPause() {}

    /**
     * Switches the button to its next icon; the next click calls displayNextQuestion.
     */
    override fun onQuestionValidated() {
        isValidated = true
        nextQuestionButton.apply {
            hide()
            setImageResource(R.drawable.ic_next)
            show()
        }
    }

    override fun onInstructionDisplay() {}

    /**
     * Fills the quiz_position string with this item's ordering number and the scoreMax total from
     * nbQuestionsTotal.
     */
    private fun updateInfoQuiz(nbQuestions: Int) {
        quizNameView.text = quizName
        quizPositionView.text = getString(R.string.quiz_position, nbQuestions, nbQuestionsTotal)

        updateProgress()
    }

    private fun updateProgress() {
        quizProgress.apply {
            // A large max gives fine steps. With 5 items at position 2, progress goes to 100000 *
            // 2 / 4 = 50000, and position 0 gives 0.
            max = 100000
        }
        // A single-question quiz is shown as complete
        val progressTo = if (questionItemModelList.size > 1)
            (100000 * currentQuestionPosition) / (questionItemModelList.size - 1)
        else
            100000
        if (::progressAnimation.isInitialized) {
            progressAnimation.cancel()
        }
        // Animates the bar's "progress" property over 500 ms with deceleration.
        progressAnimation = ObjectAnimator.ofInt(quizProgress, PROGRESS, progressTo).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    private fun displayScore() {
        // The flag is set first, so any later save or render stays on the result screen.
        displayScore = true
        nextQuestionButton.hide()
        loadingView.visibility = View.GONE
        quizInfoView.visibility = View.GONE
        // The result fragment is added only once, even if this runs again from onStart.
        if (supportFragmentManager.findFragmentByTag(QuizResultFragment.TAG) == null
                && canTransitionFragment
        ) {
            QuizResultFragment.newInstance(categoryId, categoryName, quizId, quizName).let { fragment ->
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, QuizResultFragment.TAG)
                        .commit()
            }
        }
    }

    /**
     * Shows the instructions for the part of the first item, so the list must not be empty.
     */
    private fun displayInstruction() {
        nextQuestionButton.hide()
        quizInfoView.visibility = View.GONE
        if (supportFragmentManager.findFragmentByTag(QuizInstructionFragment.TAG) == null
                && canTransitionFragment
        ) {

            QuizInstructionFragment.newInstance(
                    categoryName, QuizType.QUIZ, questionItemModelList[0].part
            ).let { fragment ->
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, QuizInstructionFragment.TAG)
                        .commit()
            }
        }
    }

    /**
     * Marks the quiz as finished in the repository.
     */
    private fun setEndStatus() {
        SetEndStatus((application as ToeicApplication).quizRepository)
                .buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PutSingleObserver())
    }

    /**
     * Adds this quiz's score and shows the result screen only after that write succeeds; on error
     * a snackbar is the only change.
     */
    private fun setAddScore() {
        AddScore((application as ToeicApplication).quizRepository)
                .buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId, QuizType.QUIZ)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {
                    override fun onSuccess(t: Boolean) {
                        displayScore()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                        Snackbar.make(findViewById(android.R.id.content), "onError : ${e.message}", Snackbar.LENGTH_LONG).show()
                    }

                })
    }

    /**
     * Records the shown question's id in the repository each time a question is displayed.
     */
    private fun setCurrentQuestionId(currentQuestionId: Int) {
        SetCurrentQuestionId((application as ToeicApplication).quizRepository).buildUseCaseSingle(
                (application as ToeicApplication).userToeicId, quizId, currentQuestionId
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PutSingleObserver())
    }

    /**
     * Shows the spinner and hides the info bar, the button and the last question, then starts the
     * end-status and score writes independently; only the score write leads to the result screen.
     */
    private fun finishQuiz() {
        loadingView.apply {
            indeterminateDrawable.setColorFilter(
                    ContextCompat.getColor(this@QuizActivity, R.color.colorAccent), PorterDuff.Mode.SRC_IN
            )
            visibility = View.VISIBLE
        }

        quizInfoView.apply { visibility = View.GONE }
        nextQuestionButton.apply { hide() }

        if (canTransitionFragment) {
            supportFragmentManager.beginTransaction().hide(currentQuestionFragment as Fragment).commit()
        }

        setEndStatus()
        setAddScore()
    }

    /**
     * No list in memory: a fresh launch shows the ad first, while a restore resumes at once. With
     * a list in memory, the current screen is rendered again.
     */
    override fun onStart() {
        super.onStart()
        if (!isQuestionListLoad) {
            if (!haveSaveInstance) {
                adEngine.loadAd(true)
            } else {
                startOrResumeQuiz()
            }
        } else {
            renderQuestionList(questionItemModelList)
        }
    }

    /**
     * Written before super so it is part of the saved bundle; the list is copied into an ArrayList
     * because the bundle stores Parcelable array lists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_QUESTION_POSITION, currentQuestionPosition)
        outState.putBoolean(STATE_QUESTION_VALIDATE, isValidated)
        outState.putBoolean(STATE_DISPLAY_SCORE, displayScore)
        if (!displayScore) {
            if (::questionItemModelList.isInitialized) {
                outState.putParcelableArrayList(STATE_QUESTION, ArrayList(questionItemModelList))
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        // Clearing drops pending callbacks, and onStart renders or reloads again when the screen
        // returns.
        compositeDisposable.clear()
        questionListPresenter.onStop()
        adEngine.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        questionListPresenter.onDestroy()
        adEngine.onDestroy()
        super.onDestroy()
    }

    /**
     * Closing the ad is what starts the quiz on a fresh launch; the ad engine is released
     * afterwards.
     */
    override fun onCloseAd() {
        startOrResumeQuiz()
        adEngine.onDestroy()
    }

    /**
     * An expanded bottom sheet is collapsed first; otherwise the result screen may lead to the
     * rating check.
     */
    override fun onBackPressed() {
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet) as NestedScrollView)
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            if (getOldFragment() is QuizResultFragment && getRatingDisplayQuiz()) {
                checkNbQuizzesEnd()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Shows the spinner while the count of finished quizzes is read from the user repository.
     */
    private fun checkNbQuizzesEnd() {
        loadingView.visibility = View.VISIBLE
        GetNbQuizzesEnd((application as ToeicApplication).userRepository)
                .buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Int> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(nbQuizzesEnd: Int) {
                        loadingView.visibility = View.GONE
                        // From 4 finished quizzes the rating dialog is shown and recorded with
                        // setRatingDisplayQuiz, and the activity stays open; with 3 or fewer, back
                        // proceeds as usual.
                        if (nbQuizzesEnd >= 4) {
                            if (canTransitionFragment) {
                                RatingDialogFragment.newInstance(true).show(supportFragmentManager, RatingDialogFragment.TAG)
                                setRatingDisplayQuiz()
                            }
                        } else {
                            // Calls the base back handling so that this override is not entered
                            // again.
                            super@QuizActivity.onBackPressed()
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingView.visibility = View.GONE
                        log(TAG, e)
                        // A failed count behaves like a normal back press.
                        super@QuizActivity.onBackPressed()
                    }
                })
    }

    /**
     * Keys for the intent extras and the saved-instance bundle.
     */
    companion object {
        private const val CATEGORY_ID = "CATEGORY_ID"
        private const val CATEGORY_NAME = "CATEGORY_NAME"
        private const val QUIZ_ID = "QUIZ_ID"
        private const val QUIZ_NAME = "QUIZ_NAME"
        private const val QUESTION_ID = "QUESTION_ID"
        private const val DISPLAY_SCORE = "DISPLAY_SCORE"
        private const val DISPLAY_INSTRUCTION = "DISPLAY_INSTRUCTION"
        private const val STATE_CURRENT_QUESTION_POSITION = "STATE_CURRENT_QUESTION_POSITION"
        private const val STATE_QUESTION_VALIDATE = "STATE_QUESTION_VALIDATE"
        private const val STATE_DISPLAY_SCORE = "STATE_DISPLAY_SCORE"
        private const val STATE_QUESTION = "STATE_QUESTION"
        private const val CURRENT_QUESTION_TAG = "CURRENT_QUESTION_TAG"
        private const val TEST_ID = "test_ID_"
        private const val PROGRESS = "progress"

        /**
         * Fresh start with no question id; instructions are optional.
         */
        fun buildBundleStart(categoryId: Int, categoryName: String, quizId: Int, quizName: String, displayInstructionStart: Boolean): Bundle {
            return buildBundle(categoryId, categoryName, quizId, quizName, -1, false, displayInstructionStart)
        }

        /**
         * Start at a given question id, found by binary search in renderQuestionList.
         */
        fun buildBundleStart(categoryId: Int, categoryName: String, quizId: Int, quizName: String, questionId: Int): Bundle {
            return buildBundle(categoryId, categoryName, quizId, quizName, questionId)
        }

        /**
         * Opens straight on the result screen when resultDisplay is true.
         */
        fun buildBundleResult(categoryId: Int, categoryName: String, quizId: Int, quizName: String, resultDisplay: Boolean): Bundle {
            return buildBundle(categoryId, categoryName, quizId, quizName, displayScore = resultDisplay)
        }

        /**
         * The defaults -1 and false mean no question id, no score screen and no instructions.
         */
        private fun buildBundle(categoryId: Int, categoryName: String, quizId: Int, quizName: String,
                                questionId: Int = -1, displayScore: Boolean = false, displayInstructionStart: Boolean = false): Bundle {
            return Bundle().apply {
                putInt(CATEGORY_ID, categoryId)
                putString(CATEGORY_NAME, categoryName)
                putInt(QUIZ_ID, quizId)
                putString(QUIZ_NAME, quizName)
                putInt(QUESTION_ID, questionId)
                putBoolean(DISPLAY_SCORE, displayScore)
                putBoolean(DISPLAY_INSTRUCTION, displayInstructionStart)
            }
        }
    }
}
