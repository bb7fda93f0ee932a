/*
 * Tests run the app's use-case interactors against its repositories and the content database
 * loaded by AppDriver.startApp before each test. Each helper builds a Single, subscribes it on the
 * io scheduler and blocks on its result, so each call's write or read is done before the next. The
 * tests set up user state, such as answers, current question, end status, lesson status or a
 * direct SQL update, then read back questions, quizzes, part and topic counts, and the premium
 * flag.
 */
package com.garrino.toeicworld.data

import com.garrino.learning.core.config.LearningManager
import com.garrino.toeicworld.AppDriver
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.utils.LESSON_ID
import com.garrino.toeicworld.data.utils.TOEIC_ID
import com.garrino.toeicworld.domain.category.interactor.GetChapterWithPartList
import com.garrino.toeicworld.domain.category.interactor.GetLessonTopicList
import com.garrino.toeicworld.domain.category.interactor.GetQuizList
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.interactor.SetStatus
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.question.interactor.GetDetails
import com.garrino.toeicworld.domain.question.interactor.SetAnswerList
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.quiz.interactor.AddScore
import com.garrino.toeicworld.domain.quiz.interactor.DeleteCurrentState
import com.garrino.toeicworld.domain.quiz.interactor.GetQuizItem
import com.garrino.toeicworld.domain.quiz.interactor.SetCurrentQuestionId
import com.garrino.toeicworld.domain.quiz.interactor.SetEndStatus
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.garrino.toeicworld.domain.lesson.interactor.GetDetails as GetLessonDetails

/**
 * The rules the quiz, lesson and statistics jobs rest on, run through the app's own repositories
 * against the content database the app downloads from the stub server at start.
 */
@RunWith(RobolectricTestRunner::class)
class ContentRulesTest {

    /**
     * Read on each use from RuntimeEnvironment, so it is the application of the running test; user
     * is that app's TOEIC user id.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ToeicApplication
    private val user get() = app.userToeicId

    @Before
    fun startApp() {
        AppDriver.startApp()
    }

    // Helpers: the app subscribes on the io scheduler; the test waits for the result.
    private fun <T : Any> Single<T>.result(): T = subscribeOn(Schedulers.io()).blockingGet()

    /**
     * The answer ids are stored as the user's choice for the question, and the Single's result is
     * returned; tests assert it is true.
     */
    private fun answer(quizId: Int, questionId: Int, vararg answerIds: Int) =
        SetAnswerList(app.questionRepository).buildUseCaseSingle(user, questionId, quizId, answerIds.toList()).result()

    /**
     * The question with the user's state: its score, scoreMax and which answers are selected.
     */
    private fun question(quizId: Int, questionId: Int): Question =
        GetDetails(app.questionRepository).buildUseCaseSingle(user, questionId, quizId).result()

    /**
     * Ids of the selected answers across every sub-question, in list order.
     */
    private fun selected(question: Question) =
        question.subQuestionList.flatMap { it.answerList }.filter { it.isSelected }.map { it.id }

    private fun quiz(quizId: Int): Quiz = GetQuizItem(app.quizRepository).buildUseCaseSingle(user, quizId).result()

    // Answer validation and scoring

    @Test
    fun basicSingleChoiceScoresOnlyTheValidAnswerAndKeepsTheChoice() {
        // Question 1 gets answer 3 and question 2 gets answer 6.
        assertTrue(answer(6011, 1, 3))
        assertTrue(answer(6011, 2, 6))

        val right = question(6011, 1)
        val wrong = question(6011, 2)
        assertEquals(Question.Type.SELECTABLE_SINGLE, right.type)
        // A single-choice question scores 1 when right and 0 when wrong, and the chosen answer
        // stays selected either way.
        assertEquals(1f, right.score, 0f)
        assertEquals(listOf(3), selected(right))
        assertEquals(0f, wrong.score, 0f)
        assertEquals(listOf(6), selected(wrong))
        // The quiz's current score is the sum of its questions: 1 + 0 = 1.
        assertEquals(1f, quiz(6011).currentScore, 0f)
    }

    @Test
    fun basicMultipleChoiceNeedsEveryValidAnswerAndNoBadOne() {
        // Question 16 gets three answers, all valid, and scores 1; question 17 gets one answer and
        // scores 0.
        assertTrue(answer(6052, 16, 85, 87, 88))
        assertTrue(answer(6052, 17, 89))
        assertEquals(Question.Type.SELECTABLE_ALL, question(6052, 16).type)
        assertEquals(1f, question(6052, 16).score, 0f)
        assertEquals(0f, question(6052, 17).score, 0f)

        // Answered again with a bad answer added: the question's score is replaced, not added to.
        assertTrue(answer(6052, 16, 85, 86, 87, 88))
        assertEquals(0f, question(6052, 16).score, 0f)
        // With both questions now at 0, the quiz's current score is 0.
        assertEquals(0f, quiz(6052).currentScore, 0f)
    }

    @Test
    fun missingWordEarnsAShareOfTheScoreForEachRightWord() {
        // Question 20 gets two words, question 21 three and question 22 three, in quiz 6062.
        assertTrue(answer(6061, 20, 101, 104))
        assertTrue(answer(6061, 21, 107, 111, 113))
        assertTrue(answer(6062, 22, 117, 120, 123))

        val partial = question(6061, 21)
        assertEquals(Question.Type.MISSING_WORD, partial.type)
        // Tolerances are used because a share of the score may not be a whole number.
        assertEquals(2f, question(6061, 20).score, 0.001f)
        assertEquals(2f, partial.score, 0.001f)
        // Two of question 21's three words score: 2 of a maximum of 3.
        assertEquals(3f, partial.scoreMax, 0f)
        assertEquals(listOf(107, 111, 113), selected(partial))
        assertEquals(0f, question(6062, 22).score, 0f)
        // Only quiz 6061's questions add up: 2 + 2 = 4; question 22 belongs to quiz 6062.
        assertEquals(4f, quiz(6061).currentScore, 0.001f)
    }

    // Quiz status and resume

    @Test
    fun quizStatusFollowsTheAttemptAndResumeForgetsOnlyTheCurrentState() {
        // A quiz never opened has no status and −1 for its current question.
        assertEquals(Quiz.Status.NOT_DEFINED, quiz(6051).status)
        assertEquals(-1, quiz(6051).currentQuestionId)

        // Setting a current question puts the quiz in progress.
        SetCurrentQuestionId(app.quizRepository).buildUseCaseSingle(user, 6051, 13).result()
        answer(6051, 13, 73)
        SetCurrentQuestionId(app.quizRepository).buildUseCaseSingle(user, 6051, 14).result()
        quiz(6051).let {
            assertEquals(Quiz.Status.PROGRESS, it.status)
            assertEquals(14, it.currentQuestionId)
            // The score of 1 comes from the right answer 73 to question 13.
            assertEquals(1f, it.currentScore, 0f)
        }

        // Starting again from the first question
        assertTrue(DeleteCurrentState(app.quizRepository).buildUseCaseSingle(user, 6051).result())
        quiz(6051).let {
            assertEquals(Quiz.Status.PROGRESS, it.status)
            assertEquals(-1, it.currentQuestionId)
            assertEquals(0f, it.currentScore, 0f)
        }
        assertEquals(emptyList<Int>(), selected(question(6051, 13)))

        // Finishing, as QuizActivity does: right, wrong, right, then end status and score
        answer(6051, 13, 73)
        answer(6051, 14, 78)
        answer(6051, 15, 81)
        assertTrue(SetEndStatus(app.quizRepository).buildUseCaseSingle(user, 6051).result())
        // AddScore writes the quiz's result into the category's score history.
        assertTrue(AddScore(app.quizRepository).buildUseCaseSingle(user, 6051, QuizType.QUIZ).result())
        quiz(6051).let {
            assertEquals(Quiz.Status.END, it.status)
            assertEquals(2f, it.score, 0f)
            assertEquals(3f, it.totalScore, 0f)
        }
        // Category 5385's history holds quiz 6051 once, with a score array of 2 then 3.
        val history = app.userRepository.getCategoryQuizScore(user, 5385).result()
        assertEquals(listOf(6051), history.map { it.quizId })
        assertEquals(listOf(2f, 3f), history[0].scores.single().score.toList())
        // Finished again, the history holds the latest score alone
        answer(6051, 14, 77)
        assertTrue(AddScore(app.quizRepository).buildUseCaseSingle(user, 6051, QuizType.QUIZ).result())
        assertEquals(listOf(3f, 3f), app.userRepository.getCategoryQuizScore(user, 5385).result().single().scores.single().score.toList())
    }

    // Category counts

    @Test
    fun partsCountTheirQuizzesLeavingOutExcludedAndEmptyOnes() {
        // Quizzes 6011 and 6051 are ended and 6053 is only put in progress.
        SetEndStatus(app.quizRepository).buildUseCaseSingle(user, 6011).result()
        SetEndStatus(app.quizRepository).buildUseCaseSingle(user, 6051).result()
        SetCurrentQuestionId(app.quizRepository).buildUseCaseSingle(user, 6053, 18).result()

        // The list is sorted by id so the assertions don't depend on the order the repository
        // returns.
        val parts = GetChapterWithPartList(app.categoryRepository).buildUseCaseSingle(user, TOEIC_ID).result()
            .sortedBy { it.id }
        assertEquals(listOf(5381, 5382, 5383, 5384, 5385, 5386, 5387), parts.map { it.id })
        assertEquals(listOf(5379, 5379, 5379, 5379, 5380, 5380, 5380), parts.map { it.parentId })
        // Part 5385 counts 3 quizzes and the others 2.
        assertEquals(listOf(2, 2, 2, 2, 3, 2, 2), parts.map { it.nbQuizzes })
        // Only ended quizzes count as done: 6011 and 6051 each add one to their part, and the quiz
        // in progress adds nothing.
        assertEquals(listOf(1, 0, 0, 0, 1, 0, 0), parts.map { it.nbQuizzesDone })
        // Part 1: two free and two premium questions; part 5: 3 + 2 free and 2 premium
        assertEquals(listOf(4, 7), listOf(parts[0].nbQuestions, parts[4].nbQuestions))
        assertEquals(listOf(2, 2), listOf(parts[0].nbQuestionsPremium, parts[4].nbQuestionsPremium))
    }

    @Test
    fun lessonTopicsCountTheirLessonsLeavingOutExcludedAndEmptyOnes() {
        // Lesson 7001 is ended and lesson 7003 only put in progress.
        SetStatus(app.lessonRepository).buildUseCaseSingle(user, 7001, Lesson.Status.END).result()
        SetStatus(app.lessonRepository).buildUseCaseSingle(user, 7003, Lesson.Status.PROGRESS).result()

        val topics = GetLessonTopicList(app.categoryRepository).buildUseCase(user, LESSON_ID).result()
        assertEquals(listOf(5986, 5987, 5988), topics.map { it.id })
        assertEquals(listOf(3, 2, 2), topics.map { it.nbLesson })
        assertEquals(listOf(1, 1, 1), topics.map { it.nbLessonPremium })
        // Only the ended lesson counts as read, so a lesson in progress doesn't.
        assertEquals(listOf(1, 0, 0), topics.map { it.nbLessonRead })
        // The progress status is still stored for lesson 7003.
        assertEquals(Lesson.Status.PROGRESS, GetLessonDetails(app.lessonRepository).buildUseCaseSingle(user, 7003).result().status)
    }

    // Premium flag

    @Test
    fun premiumIsReadFromAccessTypePayantIgnoringCase() {
        // The premium flag is changed straight in the content database, bypassing the
        // repositories.
        val db = LearningManager.getDatabase()
        // Upper case for quiz 6021 and lower case for lesson 7003, so both cases must be read as
        // premium.
        db.execSQL("UPDATE quiz SET meta_access_type = ? WHERE id = ?", arrayOf<Any>("PAYANT", 6021))
        db.execSQL("UPDATE lesson SET meta_access_type = ? WHERE id = ?", arrayOf<Any>("payant", 7003))

        val quizzes = GetQuizList(app.categoryRepository).buildUseCaseSingle(user, 5381).result()
        // Part 5381's two quizzes come back as free then premium.
        assertEquals(listOf(false, true), quizzes.map { it.isPremiumAccess })
        assertTrue(quiz(6021).isPremiumAccess)

        val lessons = GetLessonDetails(app.lessonRepository)
        val free = lessons.buildUseCaseSingle(user, 7001).result()
        assertFalse(free.isPremiumAccess)
        // The free lesson lists its sub-topic quizzes with their own flags: free then premium.
        assertEquals(listOf(false, true), free.subTopicQuizzes.map { it.isPremiumAccess })
        // Lesson 7002 is premium without any update here.
        assertTrue(lessons.buildUseCaseSingle(user, 7002).result().isPremiumAccess)
        assertTrue(lessons.buildUseCaseSingle(user, 7003).result().isPremiumAccess)
    }
}
