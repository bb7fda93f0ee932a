/*
 * Runs a timed TOEIC test inside one activity. It loads the question list through
 * QuestionListPresenter, then swaps instruction, question and result fragments into
 * fragmentContainer as the user moves forward. One CountDownTimer drains expireTime, the remaining
 * milliseconds, and pushes each tick to the fragment on screen; audio callbacks subtract from it,
 * dialogs pause it, and expiry blanks the remaining answers and ends the test. Progress is written
 * to the repositories through RxJava Singles on the io scheduler whose results are not awaited,
 * and onStart either loads the list or re-renders from the copy restored from saved state.
 */
package com.garrino.toeicworld.ui.activity

import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.utils.getTimePart
import com.garrino.toeicworld.data.utils.isPartReading
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.question.interactor.SetAnswerList
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.quiz.interactor.AddScore
import com.garrino.toeicworld.domain.quiz.interactor.DeleteCurrentState
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.domain.quiz.interactor.SetCurrentQuestionId
import com.garrino.toeicworld.domain.quiz.interactor.SetEndStatus
import com.garrino.toeicworld.model.QuestionItemModel
import com.garrino.toeicworld.presenter.QuestionListPresenter
import com.garrino.toeicworld.ui.fragment.dialog.RatingDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.ToeicExitDialogFragment
import com.garrino.toeicworld.ui.fragment.quiz.InstructionEventListener
import com.garrino.toeicworld.ui.fragment.quiz.QuizInstructionFragment
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswer
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerMissingTextFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerSelectableFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAudioEventListener
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionEventListener
import com.garrino.toeicworld.ui.fragment.quiz.answer.UpdateTime
import com.garrino.toeicworld.utils.PutSingleObserver
import com.garrino.toeicworld.utils.getOldFragment
import com.garrino.toeicworld.utils.getRatingDisplayToeic
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.setExpireTime
import com.garrino.toeicworld.utils.setRatingDisplayToeic
import com.garrino.toeicworld.view.QuestionListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

private const val TAG = "QuizActivity"

/**
 * Launch extras: only the companion's buildBundle writes them, and onCreate and the lazy quiz
 * fields read them.
 */
private const val KEY_QUIZ_ID = "QUIZ_ID"

private const val KEY_QUIZ_NAME = "QUIZ_NAME"

private const val KEY_QUESTION_ID = "QUESTION_ID"

private const val KEY_EXPIRE_TIME = "EXPIRE_TIME"

private const val KEY_TOEIC_TYPE = "TOEIC_TYPE"

private const val KEY_DISPLAY_SCORE = "DISPLAY_SCORE"

/**
 * Saved-state keys: onSaveInstanceState writes them and extractedSavedInstanceState reads them
 * back.
 */
private const val STATE_DISPLAY_SCORE = "STATE_DISPLAY_SCORE"

private const val STATE_DISPLAY_INSTRUCTION = "STATE_DISPLAY_INSTRUCTION"

private const val STATE_QUESTION = "STATE_QUESTION"

private const val STATE_CURRENT_QUESTION_POSITION = "STATE_CURRENT_QUESTION_POSITION"

private const val STATE_EXPIRE_TIME = "STATE_EXPIRE_TIME"

/**
 * Prefix of the question fragment tags. The question id is appended, so each question has its own
 * tag and an existing fragment can be found again.
 */
private const val CURRENT_QUESTION_TAG = "CURRENT_QUESTION_TAG"

/**
 * 75 × 60 × 1000 = 4,500,000 ms, or 75 minutes.
 */
private const val TIMER_READING_IN_MS = 75L * 60L * 1000L

/**
 * 120 × 60 × 1000 = 7,200,000 ms, or two hours.
 */
private const val TIMER_TOEIC_IN_MS = 120L * 60L * 1000L

private const val DIALOG_ON_BACK = 1

private const val DIALOG_PAUSE = 2

/**
 * The question and audio fragments report display, answers and audio time, the instruction
 * fragment reports that content should start, and the exit dialog reports exit or cancel, all
 * through the overrides below.
 */
class ToeicActivity : BaseActivity(), QuestionListView, QuestionEventListener, QuestionAudioEventListener,
    InstructionEventListener, ToeicExitDialogFragment.ToeicExitListener {

    /**
     * These lookups are lazy, so they must not run before setContentView in onCreate.
     */
    private val nextQuestionButton by lazy { findViewById<FloatingActionButton>(R.id.nextQuestionButton) }
    private val loadingView by lazy { findViewById<ProgressBar>(R.id.loadingView) }
    private val quizInfoView by lazy { findViewById<View>(R.id.quizInfoView) }
    private val quizPositionView by lazy { findViewById<TextView>(R.id.quizPositionView) }
    private val quizProgress by lazy { findViewById<ProgressBar>(R.id.quizProgress) }
    private val bottomSheet by lazy { findViewById<NestedScrollView>(R.id.bottomSheet) }

    /**
     * Sum of scoreMax over all questions, used as the total in the position label.
     */
    private var nbQuestionsTotal = 0

    /**
     * Milliseconds left on the test clock. -1 means not set yet, which makes renderQuestionList
     * compute it.
     */
    private var expireTime : Long = -1L
    /**
     * Non-null only while a countdown runs; startTimer relies on this to avoid starting a second
     * one.
     */
    private var expireInCountDown : CountDownTimer? = null
    /**
     * Expire time from the launch extras: buildStartBundle passes -1 and buildContinueBundle
     * passes the caller's value.
     */
    private var expireIntentTime : Long = -1L
    /**
     * The !! calls make a launch without extras or without a quiz name throw on first access.
     */
    private val quizId: Int by lazy { intent!!.extras!!.getInt(KEY_QUIZ_ID,-1) }
    private val quizName: String by lazy { intent!!.extras!!.getString(KEY_QUIZ_NAME)!! }
    /**
     * buildBundle stores the enum ordinal, so this decodes it by position in ToeicType.values().
     */
    private val toeicType: ToeicType by lazy { ToeicType.values()[intent!!.extras!!.getInt(KEY_TOEIC_TYPE)] }
    /**
     * Id from the launch extras or of the last question shown; -1 means none.
     */
    private var currentQuestionId: Int = -1
    /**
     * Index into questionItemModelList. It is negative before the first question and equal to size
     * once the test is past its end.
     */
    private var currentQuestionPosition: Int = -1
    /**
     * True while an instruction screen rather than a question is showing; renderQuestionList uses
     * it to pick which one to restore.
     */
    private var displayInstruction = true
    private var displayScore: Boolean = false
    private lateinit var questionItemModelList: List<QuestionItemModel>
    /**
     * Last value reported by onClickQuestionAnswer, reused when a question fragment already
     * exists.
     */
    private var canGoNextQuestion = false
    /**
     * Set when the activity is restored, so that showLoading keeps the spinner hidden.
     */
    private var haveSaveInstance = false
    /**
     * A list that was set but is empty counts as not loaded, so onStart asks for it again.
     */
    private val isQuestionListLoad get(): Boolean = ::questionItemModelList.isInitialized && questionItemModelList.isNotEmpty()

    /**
     * Anonymous observers add their subscriptions here, and onStop clears them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built on first use with the application's quiz repository. onStop and onDestroy forward
     * their events to it.
     */
    private val questionListPresenter: QuestionListPresenter by lazy {
        val questionListUseCase = GetQuestionList((application as ToeicApplication).quizRepository)
        QuestionListPresenter(questionListUseCase)
    }

    private lateinit var progressAnimation: ObjectAnimator

    /**
     * Finds the question fragment by the tag given in displayQuizQuestion. It is null when an
     * instruction or result screen is showing.
     */
    private fun getCurrentQuestionFragment(): QuestionAnswer? = supportFragmentManager.findFragmentByTag(CURRENT_QUESTION_TAG+currentQuestionId) as QuestionAnswer?

    private fun getCurrentInstructionFragment(): UpdateTime? {
        // Instruction fragments are tagged by part number, so this finds the instruction for the
        // current question's part. A position out of range gives null.
        return if (currentQuestionPosition >= 0 && currentQuestionPosition < questionItemModelList.size) supportFragmentManager.findFragmentByTag("QuizInstructionFragment${questionItemModelList[currentQuestionPosition].part}") as UpdateTime? else null
    }

    /**
     * Only reads extras and restored state and prepares the button here; loading starts in
     * onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.include_toeic)

        intent?.extras?.let {
            currentQuestionId = it.getInt(KEY_QUESTION_ID, -1)
            displayScore = it.getBoolean(KEY_DISPLAY_SCORE)
            expireIntentTime = it.getLong(KEY_EXPIRE_TIME)
        }

        // Restored values overwrite those read from the intent above, since both set displayScore.
        savedInstanceState?.let {
            extractedSavedInstanceState(it)
        }

        // Hidden and disabled until a question reports that the user may move on.
        nextQuestionButton.isEnabled = false
        nextQuestionButton.hide()
        nextQuestionButton.setOnClickListener {
            // The visible question is validated before the position moves forward.
            if (canTransitionFragment) {
                getCurrentQuestionFragment()?.validateQuestion(false)
                displayNextQuestion()
            }
        }
    }

    override fun showError(message: String) {
        Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showErrorInternet() {
        val message = getString(R.string.no_network_connection)
        Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showLoading() {
        if (!haveSaveInstance) {
            loadingView.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
            loadingView.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    /**
     * Up navigation finishes at once, without the exit dialog that back shows.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun extractedSavedInstanceState(savedInstanceState: Bundle) {
        haveSaveInstance = true
        displayInstruction = savedInstanceState.getBoolean(STATE_DISPLAY_INSTRUCTION)
        // Bundle.getInt gives 0 when the key is missing.
        currentQuestionPosition = savedInstanceState.getInt(STATE_CURRENT_QUESTION_POSITION)
        displayScore = savedInstanceState.getBoolean(STATE_DISPLAY_SCORE)
        expireTime = savedInstanceState.getLong(STATE_EXPIRE_TIME)
        // The list is saved only while the test runs, so on the score screen it stays
        // uninitialized and onStart goes through startOrResumeQuiz, which shows the score.
        if (!displayScore)
            savedInstanceState.getParcelableArrayList<QuestionItemModel>(STATE_QUESTION)?.let {
                questionItemModelList = it
            }
    }

    /**
     * Used both for a fresh presenter result and for re-rendering in onStart. It picks the screen
     * from currentQuestionPosition, displayInstruction and displayScore.
     */
    override fun renderQuestionList(questionItemModelList: Collection<QuestionItemModel>) {
        // This cast requires the presenter to pass a List.
        this.questionItemModelList = questionItemModelList as List<QuestionItemModel>
        // Example: ten questions with scoreMax 1 and one with scoreMax 3 give 13.
        nbQuestionsTotal = this.questionItemModelList.sumBy { it.scoreMax.toInt() }

        // Runs only when no position was restored but the launch named a question. If that id is
        // absent, binarySearchBy returns a negative insertion point and the intro screen follows.
        if (currentQuestionPosition < 0 && currentQuestionId >= 0) {
            //Binary Search, search the question with same id (binary search faut un trie pour fonctionner)
            currentQuestionPosition = this.questionItemModelList.binarySearchBy(currentQuestionId) { it.id }
        }

        if (!displayScore) {

            //Init expireTime
            if (expireTime < 0 || expireTime < 0 && currentQuestionPosition >= 0 && !isPartReading(this.questionItemModelList[currentQuestionPosition].part)) {
                // Example: getTimePart of 1,800,000 gives 7,200,000 - 1,800,000 = 5,400,000 ms. A
                // negative value falls back to the launch extra, and with no position the clock
                // starts at the full two hours.
                expireTime = if (currentQuestionPosition >= 0) {
                    val timeRemaining = getTimePart(this.questionItemModelList[currentQuestionPosition].part)
                    if (timeRemaining >= 0) TIMER_TOEIC_IN_MS - timeRemaining else expireIntentTime
                } else TIMER_TOEIC_IN_MS
            }

            if (currentQuestionPosition < 0) {
                // Before the first question an intro screen is shown, with -1 passed for
                // TOEIC_REAL and -2 otherwise.
                displayInstruction(if (toeicType == ToeicType.TOEIC_REAL) -1 else -2)
            } else if(currentQuestionPosition >= questionItemModelList.size){ //Test terminé
                displayScore()
            } else {
                if (displayInstruction)
                    displayInstruction(this.questionItemModelList[currentQuestionPosition].part)
                else
                    displayQuizQuestion(this.questionItemModelList[currentQuestionPosition])
            }
        }
        else {
            displayScore()
        }
    }

    /**
     * Shows the fragment for questionItemModel. If that fragment already exists, for example after
     * a restart, it only re-syncs the button and the clock with it.
     */
    private fun displayQuizQuestion(questionItemModel: QuestionItemModel) {
        if(canTransitionFragment) {
            displayInstruction = false

            currentQuestionId = questionItemModel.id
            if (supportFragmentManager.findFragmentByTag(CURRENT_QUESTION_TAG + currentQuestionId) == null) {
                nextQuestionButton.isEnabled = false
                nextQuestionButton.hide()
                // The validate icon is set again for each new question.
                nextQuestionButton.setImageResource(R.drawable.ic_validate)

                // ordering[0] is passed to the fragment and to the position label, so each item
                // needs at least one entry.
                val fragment: QuestionAnswerFragment = when (questionItemModel.type) {
                    Question.Type.MISSING_WORD -> QuestionAnswerMissingTextFragment.newInstance(
                        quizId, quizName, QuizType.TOEIC, questionItemModel.ordering[0], currentQuestionId
                    )
                    Question.Type.SELECTABLE_SINGLE,
                    Question.Type.SELECTABLE_ALL -> QuestionAnswerSelectableFragment.newInstance(
                        quizId, quizName, QuizType.TOEIC, questionItemModel.ordering[0], currentQuestionId
                    )
                }

                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        android.R.animator.fade_in,
                        android.R.animator.fade_out
                    )
                    .replace(R.id.fragmentContainer, fragment, "CURRENT_QUESTION_TAG$currentQuestionId")
                    .commit()
            } else {
                // An existing fragment does not report its state again, so the button follows the
                // stored canGoNextQuestion.
                nextQuestionButton.isEnabled = true
                if (canGoNextQuestion)  nextQuestionButton.show() else nextQuestionButton.hide()

                getCurrentQuestionFragment()?.updateTime(expireTime.toInt())
                getCurrentInstructionFragment()?.updateTime(expireTime.toInt())
            }

            updateInfoQuiz(questionItemModel.ordering[0])
        }
    }

    /**
     * The flag is always stored, but the button changes only once a non-empty list is loaded.
     */
    override fun onClickQuestionAnswer(canGoNextQuestion: Boolean) {
        this.canGoNextQuestion = canGoNextQuestion
        if(isQuestionListLoad) {
            if(canGoNextQuestion) {
                nextQuestionButton.isEnabled = true
                nextQuestionButton.show()
            }
            else {
                nextQuestionButton.isEnabled = false
                nextQuestionButton.hide()
            }
        }
    }

    /**
     * Moves forward one position; going past the last question finishes the test.
     */
    private fun displayNextQuestion(){
        // The clock stops here. It restarts only when the next screen calls onInstructionDisplay
        // or onQuestionDisplay.
        clearCounter()
        nextQuestionButton.isEnabled = false
        if(canTransitionFragment) {
            // Read before the increment so the parts on both sides of the step can be compared.
            val oldPart = questionItemModelList[currentQuestionPosition].part

            currentQuestionPosition++
            if (currentQuestionPosition < questionItemModelList.size) {
                val newQuestion = questionItemModelList[currentQuestionPosition]
                setCurrentQuestionId(newQuestion.id)

                // Crossing between a reading and a non-reading part resets the clock to 75
                // minutes. Any change of part shows that part's instruction first.
                if (oldPart != newQuestion.part) {
                    if (isPartReading(oldPart) != isPartReading(newQuestion.part))
                        expireTime = TIMER_READING_IN_MS

                    displayInstruction(newQuestion.part)
                } else {
                    // Within the same part, onQuestionStart with 0 leaves expireTime unchanged and
                    // shows the question.
                    onQuestionStart(0)
                }
            }
            else {
                finishQuiz()
            }
        }
    }

    private fun startOrResumeQuiz() {
        // A fresh start has no question id from the intent and no restored position. Any stored
        // state is deleted before loading; if the delete fails, the list is not loaded: the loading
        // view goes and the error shows.
        if(currentQuestionId < 0 && currentQuestionPosition < 0 && !displayScore) {
            val deleteCurrentState = DeleteCurrentState((application as ToeicApplication).quizRepository)
            deleteCurrentState.buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {

                    override fun onSuccess(aBoolean: Boolean) {
                        questionListPresenter.initialize(this@ToeicActivity, (application as ToeicApplication).userToeicId, quizId)
                    }
                    override fun onSubscribe(d: Disposable) {
                       compositeDisposable.add(d)
                    }
                    override fun onError(e: Throwable) {
                        log(TAG,e)
                        hideLoading()
                        showError("onError : ${e.message}")
                    }
                })
        }
        else if (!displayScore) {
            // A resumed launch or a restored position loads the list directly, without deleting
            // stored state.
            questionListPresenter.initialize(this@ToeicActivity, (application as ToeicApplication).userToeicId, quizId)
        }
        else {
            // A result-only launch needs no question list.
            displayScore()
        }
    }

    /**
     * Gives a newly created question fragment the current remaining time, since it can appear
     * between timer ticks.
     */
    override fun onQuestionViewCreated() {
        getCurrentQuestionFragment()?.updateTime(expireTime.toInt())
    }

    /**
     * The clock runs only while a question or instruction is on screen.
     */
    override fun onQuestionDisplay(canGoNextQuestion: Boolean) {
        nextQuestionButton.isEnabled = true
        if (canGoNextQuestion)  nextQuestionButton.show() else nextQuestionButton.hide()
        startTimer()
    }

    override fun onQuestionValidated() {
        displayNextQuestion()
    }

    /**
     * Audio time is charged to the test clock: 120,000 ms left minus 30,000 leaves 90,000. The
     * timer stops so the next startTimer counts from the reduced value.
     */
    override fun onQuestionTimeRemaining(timeAudioRemainingMs: Int) {
        expireTime-=timeAudioRemainingMs
        clearCounter()
    }

    override fun onInstructionViewCreated() {
        getCurrentInstructionFragment()?.updateTime(expireTime.toInt())
    }

    override fun onInstructionDisplay() {
        startTimer()
    }

    /**
     * nbQuestions is the question's ordering number, shown against nbQuestionsTotal.
     */
    private fun updateInfoQuiz(nbQuestions: Int) {
        quizInfoView.visibility = View.VISIBLE
        quizPositionView.text = getString(R.string.quiz_position, nbQuestions, nbQuestionsTotal)
        updateProgress()
    }

    private fun updateProgress() {
        // A scale of 100,000 lets the bar move smoothly. Example: five questions at position 2
        // give 100000*2/4 = 50,000, half the bar, and the last position fills it.
        quizProgress.max = 100_000
        val progress = (100_000*currentQuestionPosition)/(questionItemModelList.size-1)

        // Cancels the previous animation so two animations do not drive the bar at once.
        if (::progressAnimation.isInitialized)
            progressAnimation.cancel()

        progressAnimation = ObjectAnimator.ofInt(quizProgress, "progress", progress)
        progressAnimation.duration = 500 // 0.5 second
        progressAnimation.interpolator = DecelerateInterpolator()
        progressAnimation.start()
    }

    /**
     * Can run many times; the result fragment is added only when it is not there yet.
     */
    private fun displayScore () {
        clearCounter()
        displayScore = true
        nextQuestionButton.hide()
        loadingView.visibility = View.GONE
        quizInfoView.visibility = View.GONE
        if(supportFragmentManager.findFragmentByTag(ToeicResultFragment.TAG) == null && canTransitionFragment) {
            val fragment = ToeicResultFragment.newInstance(quizId, quizName)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment, ToeicResultFragment.TAG)
                .commit()
        }
    }

    /**
     * numberPart is -1 or -2 for the intro screens. Parts above 1 in a TOEIC_HALF_REAL test get
     * the extra true flag.
     */
    private fun displayInstruction(numberPart: Int) {
        displayInstruction = true
        nextQuestionButton.hide()
        quizInfoView.visibility = View.GONE
        if(supportFragmentManager.findFragmentByTag("QuizInstructionFragment$numberPart") == null && canTransitionFragment) {
            val fragment = if (numberPart > 1 && toeicType == ToeicType.TOEIC_HALF_REAL)
                QuizInstructionFragment.newInstance(quizName, QuizType.TOEIC, numberPart, true)
            else QuizInstructionFragment.newInstance(quizName, QuizType.TOEIC, numberPart)

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment, "QuizInstructionFragment$numberPart")
                .commit()
        }
    }

    /**
     * Subtracts audio time, then moves from the intro (negative position) to the first part's
     * instruction, or from an instruction to the current question.
     */
    override fun onQuestionStart(timeAudioRemainingMs: Int) {
        expireTime-=timeAudioRemainingMs
        clearCounter()
        if (currentQuestionPosition < 0) {
            currentQuestionPosition = 0
            displayInstruction(questionItemModelList[currentQuestionPosition].part)
        } else {
            val questionItem = questionItemModelList[currentQuestionPosition]
            // Storing the id lets a later launch resume at this question.
            setCurrentQuestionId (questionItem.id)
            displayQuizQuestion(questionItem)
            quizInfoView.visibility = View.VISIBLE
        }
    }


    /**
     * A pause from a question opens the same exit dialog as back, with the DIALOG_PAUSE target.
     */
    override fun onQuestionPause() {
        createDialogToeicPause()
    }

    /**
     * Marks the quiz as ended. The result is not awaited, so this write runs alongside
     * setAddScore.
     */
    private fun setEndStatus() {
        val setStatus = SetEndStatus((application as ToeicApplication).quizRepository)
        setStatus.buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PutSingleObserver())
    }

    /**
     * The score screen appears only after AddScore succeeds. On error, the spinner shown by
     * finishQuiz stays up and a snackbar reports the message.
     */
    private fun setAddScore() {
        val addScore = AddScore((application as ToeicApplication).quizRepository)
        addScore.buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId, QuizType.TOEIC)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Boolean>{
                override fun onSuccess(t: Boolean) {
                    displayScore()
                }
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
                override fun onError(e: Throwable) {
                    log(TAG,e)
                    Snackbar.make(findViewById<View>(android.R.id.content), "onError : ${e.message}", Snackbar.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Stores the resume point for this user and quiz; the result is not awaited.
     */
    private fun setCurrentQuestionId(currentQuestionId: Int) {
        val setQuestionId = SetCurrentQuestionId((application as ToeicApplication).quizRepository)
        setQuestionId.buildUseCaseSingle((application as ToeicApplication).userToeicId, quizId, currentQuestionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PutSingleObserver())
    }

    /**
     * Counts down from expireTime only when no timer exists. The timer is built on the UI thread,
     * so its callbacks arrive there.
     */
    private fun startTimer() {
        if(expireInCountDown == null) {
            runOnUiThread {
                clearCounter()

                expireInCountDown = object : CountDownTimer(expireTime, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Ticks come once a second, so between ticks expireTime runs up to a
                        // second behind real time.
                        expireTime = millisUntilFinished
                        getCurrentQuestionFragment()?.updateTime(expireTime.toInt())
                        getCurrentInstructionFragment()?.updateTime(expireTime.toInt())
                    }

                    // On expiry, every question from the current one onward is left unanswered,
                    // and then the test ends.
                    override fun onFinish() {
                        cancelAnswers()
                        finishQuiz()
                    }
                }
                expireInCountDown?.start()
            }
        }
    }

    /**
     * Does nothing when no timer exists.
     */
    private fun clearCounter() {
        expireInCountDown?.cancel()
        expireInCountDown = null
    }

    /**
     * Runs on each return to the foreground. It loads the list when it is missing and otherwise
     * re-renders from the copy in memory.
     */
    override fun onStart() {
        super.onStart()
        when {
            !isQuestionListLoad -> startOrResumeQuiz()
            else -> renderQuestionList(questionItemModelList)
        }
    }

    /**
     * The question fragment is hidden before the two repository writes; the result replaces it
     * when AddScore succeeds.
     */
    private fun finishQuiz() {
        loadingView.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        loadingView.visibility = View.VISIBLE
        quizInfoView.visibility = View.GONE
        nextQuestionButton.hide()

        if(canTransitionFragment) {
            getCurrentQuestionFragment()?.let { supportFragmentManager.beginTransaction().hide(it as Fragment).commit() }
        }
        setEndStatus()
        setAddScore()
    }

    /**
     * The list is saved only during the test. It is copied into an ArrayList because
     * putParcelableArrayList takes that type.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_QUESTION_POSITION, currentQuestionPosition)
        outState.putBoolean(STATE_DISPLAY_SCORE, displayScore)
        outState.putLong(STATE_EXPIRE_TIME, expireTime)
        outState.putBoolean(STATE_DISPLAY_INSTRUCTION, displayInstruction)
        if (!displayScore && ::questionItemModelList.isInitialized)
            outState.putParcelableArrayList(STATE_QUESTION, ArrayList(questionItemModelList))
        super.onSaveInstanceState(outState)
    }

    /**
     * Stops subscriptions and the clock and stores the remaining time through setExpireTime, so
     * the countdown does not run while the screen is away.
     */
    override fun onStop() {
        compositeDisposable.clear()
        questionListPresenter.onStop()
        clearCounter()
        setExpireTime(expireTime)
        super.onStop()
    }

    override fun onDestroy() {
        questionListPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Checks in this order: an expanded bottom sheet collapses first; during the test the exit
     * dialog opens; on the result screen the rating dialog opens when getRatingDisplayToeic allows
     * it, followed by setRatingDisplayToeic; anything else is a normal back.
     */
    override fun onBackPressed() {
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        when{
            bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            !displayScore -> createDialogToeicOnBack()
            displayScore && getOldFragment(this@ToeicActivity) is ToeicResultFragment
                    && getRatingDisplayToeic(this@ToeicActivity) -> {
                if(canTransitionFragment) {
                    RatingDialogFragment.newInstance(true)
                        .show(supportFragmentManager, RatingDialogFragment.TAG)
                    setRatingDisplayToeic(this@ToeicActivity)
                }
            }
            else -> super.onBackPressed()
        }
    }

    private fun createDialogToeicOnBack() {
        if(canTransitionFragment) {
            // DIALOG_ON_BACK marks the back dialog and DIALOG_PAUSE the pause dialog; onClickExit
            // and onClickCancel ignore other targets.
            val dialog = if (toeicType == ToeicType.TOEIC_REAL)
                ToeicExitDialogFragment.newInstance(
                    DIALOG_ON_BACK,
                    getString(R.string.toeic_started),
                    getString(R.string.toeic_started_desc)
                ) else ToeicExitDialogFragment.newInstance(
                DIALOG_ON_BACK,
                getString(R.string.toeic_started),
                getString(R.string.toeic_half_started_desc)
            )

            // The clock stops while the dialog is up, and onClickCancel restarts it.
            pauseTimer()
            dialog.show(supportFragmentManager, ToeicExitDialogFragment.TAG)
        }
    }

    private fun createDialogToeicPause() {
        if(canTransitionFragment) {
            val dialog = if (toeicType == ToeicType.TOEIC_REAL)
                ToeicExitDialogFragment.newInstance(
                    DIALOG_PAUSE,
                    getString(R.string.toeic_started),
                    getString(R.string.toeic_started_desc)
                ) else ToeicExitDialogFragment.newInstance(
                DIALOG_PAUSE,
                getString(R.string.toeic_started),
                getString(R.string.toeic_half_started_desc)
            )

            pauseTimer()
            dialog.show(supportFragmentManager, ToeicExitDialogFragment.TAG)
        }
    }

    /**
     * Stops the activity timer and asks whichever fragment is showing to stop its own clock.
     */
    private fun pauseTimer() {
        clearCounter()
        getCurrentQuestionFragment()?.pauseTime()
        getCurrentInstructionFragment()?.pauseTime()
    }

    /**
     * super.onBackPressed skips this class's override, so the dialog does not open again. For a
     * TOEIC_HALF_REAL test in progress, the restart point is moved back first.
     */
    override fun onClickExit(target: Int) {
        if(target == DIALOG_ON_BACK || target == DIALOG_PAUSE) {
            if (toeicType == ToeicType.TOEIC_HALF_REAL && currentQuestionPosition >= 0)
                saveRestartQuestionPart()
            super.onBackPressed()
            dismissDialog(ToeicExitDialogFragment.TAG)
        }
    }

    /**
     * Resumes the activity countdown from the stored expireTime along with the fragment clocks.
     */
    override fun onClickCancel(target: Int) {
        if(target == DIALOG_ON_BACK || target == DIALOG_PAUSE) {
            startTimer()
            getCurrentQuestionFragment()?.startTime()
            getCurrentInstructionFragment()?.startTime()
            dismissDialog(ToeicExitDialogFragment.TAG)
        }
    }

    /**
     * The dialog is dismissed only when a fragment transaction is allowed; otherwise it stays up.
     */
    private fun dismissDialog(tag: String) {
        val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
        if(dialogFragment != null && canTransitionFragment) dialogFragment.dismiss()
    }

    /**
     * Walks forward while parts are lower than the current one, landing on the first question of
     * the current part when the list is grouped by ascending part, then stores that question's id.
     * Example: parts [1,1,2,2,2] at position 4 stop at i = 2.
     */
    private fun saveRestartQuestionPart() {
        loadingView.visibility = View.VISIBLE
        var i = 0
        var clear = true
        while (clear && i < questionItemModelList.size) {
            if (questionItemModelList[i].part < questionItemModelList[currentQuestionPosition].part)
                i++
            else
                clear = false
        }
        if (i >= questionItemModelList.size)
            i = questionItemModelList.size - 1
        currentQuestionPosition = i
        setCurrentQuestionId (questionItemModelList[currentQuestionPosition].id)
        loadingView.visibility = View.GONE
    }

    // Writes an empty answer list for positions currentQuestionPosition up to the last one, then
    // moves to the last index. Each write is its own unawaited Single.
    private fun cancelAnswers() {
        val lastPosition = questionItemModelList.size-1
        for (i in currentQuestionPosition..lastPosition) {
            val setAnswerList = SetAnswerList((application as ToeicApplication).questionRepository)
            setAnswerList.buildUseCaseSingle((application as ToeicApplication).userToeicId, questionItemModelList[i].id, quizId, ArrayList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PutSingleObserver())
        }
        currentQuestionPosition = lastPosition
        setCurrentQuestionId (questionItemModelList[currentQuestionPosition].id)
    }

    companion object {
        /**
         * A fresh start: question id -1 and expire time -1 make startOrResumeQuiz delete any
         * stored state before loading.
         */
        fun buildStartBundle(toeicType: ToeicType, quizId: Int, quizName: String): Bundle {
            return buildBundle(toeicType, quizId, quizName, -1, -1L, false)
        }

        /**
         * Resumes from a stored question. expireTime becomes expireIntentTime, which is used when
         * getTimePart gives a negative value.
         */
        fun buildContinueBundle(toeicType: ToeicType, quizId: Int, quizName: String, questionId: Int, expireTime: Long): Bundle {
            return buildBundle(toeicType, quizId, quizName, questionId, expireTime, false)
        }

        /**
         * Opens straight on the result screen when displayResult is true.
         */
        fun buildBundle(toeicType: ToeicType, quizId: Int, quizName: String, displayResult: Boolean): Bundle {
            return buildBundle(toeicType, quizId, quizName, -1, -1L, displayResult)
        }

        /**
         * All public builders go through here, so every key that onCreate and the lazy fields read
         * is present.
         */
        private fun buildBundle(toeicType: ToeicType, quizId: Int, quizName: String, questionId: Int, expireTime: Long, displayResult: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putInt(KEY_QUIZ_ID, quizId)
            bundle.putString(KEY_QUIZ_NAME, quizName)
            bundle.putInt(KEY_QUESTION_ID, questionId)
            bundle.putBoolean(KEY_DISPLAY_SCORE, displayResult)
            bundle.putInt(KEY_TOEIC_TYPE, toeicType.ordinal)
            bundle.putLong(KEY_EXPIRE_TIME, expireTime)
            return bundle
        }
    }
}
