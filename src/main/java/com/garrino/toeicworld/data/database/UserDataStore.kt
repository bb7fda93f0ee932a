package com.garrino.toeicworld.data.database

import android.util.SparseArray
import com.garrino.learning.core.config.LearningManager
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.ScoreDataBase
import com.garrino.learning.core.data.UserEntityDataBase
import com.garrino.learning.core.data.common.QuizType
import com.garrino.learning.core.data.common.Status
import com.garrino.learning.core.database.SQLiteHelper
import com.garrino.learning.core.database.contract.relationship.quiz.QuizCategoryTable
import com.garrino.learning.core.database.contract.relationship.user.quiz.UserQuizTable
import com.garrino.toeicworld.data.utils.USER_NAME
import io.reactivex.rxjava3.core.Single

/**
 * The maximum number of failed quizzes returned by getQuizFailedList.
 */
private const val NUMBER_QUIZ_FAILED = 5

class UserDataStore {

    fun getId() = UserEntityDataBase(USER_NAME).id

    fun getNbQuizzesEnd(): Single<Int> {
        return Single.create { emitter ->
            val user = UserEntityDataBase(USER_NAME)
            val result = user.getScores(QuizType.STORED, getQuizzesId()).size
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }

    fun getNbQuizzesStarted(): Single<Int> {
        return Single.create { emitter ->
            val user = UserEntityDataBase(USER_NAME)
            // The status is written into the SQL as its enum ordinal, so reordering Status changes
            // which rows are counted. The user id is passed as a bound argument.
            val query = SQLiteHelper.query("COUNT(" + UserQuizTable.getQuizId() + ")", "quiz_user", UserQuizTable.getUserId() + " =?  AND " + UserQuizTable.getStatus() + " = " + Status.PROGRESS.ordinal)
            val cursor = LearningManager.rawQuery(query, arrayOf(user.id.toString()))
            var result = 0
            // The count stays 0 if the cursor has no row.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0)
            }
            cursor.close()
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }
    }


    fun getQuizFailedList(): Single<List<QuizDataBase>> {
        return Single.create { emitter ->
            val list = getQuizFilterFailedList()
            if (!emitter.isDisposed) {
                emitter.onSuccess(list)
            }
        }
    }

    /**
     * A quiz qualifies only if it has ended and its score is below half its total. For example,
     * with a total of 20, a score of 9 qualifies and 10 does not. At most NUMBER_QUIZ_FAILED
     * quizzes are kept, and scoreComparison marks the kept score that a lower score may evict.
     */
    private fun getQuizFilterFailedList(): List<QuizDataBase> {
        val user = UserEntityDataBase(USER_NAME)
        val scores = user.getScores(QuizType.STORED, getQuizzesId())
        val retenu = SparseArray<ScoreDataBase>()
        var scoreComparison: ScoreDataBase? = null
        val refused = ArrayList<Int>()

        for (score in scores) {
            val quiz = score.quiz
            if (quiz.getStatus(user.id) == Status.END) {
                val scoreValue = score.value.toDouble()
                // Once a quiz id is in refused, its later scores are skipped.
                if (scoreValue < 0.5 * quiz.totalScore && !refused.contains(quiz.id)) {

                    // Si l'on a déjà NUMBER_QUIZ_FAILED quizzes
                    // Et que le nouveau score n'est pas inférieur au score que l'on souhaite remplacer
                    // Alors : refuser le quiz
                    // Sinon effectuer le remplacement
                    if (retenu.size() < NUMBER_QUIZ_FAILED || scoreComparison == null || score.value < scoreComparison.value) {

                        // si je possède déjà NUMBER_QUIZ_FAILED quizzes alors je retire mon score de comparaison pour laisser libre sa place (pour mon nouveau score à stocker a la fin)
                        // puis le score le plus haut qui reste (ou le nouveau) devient le score de comparaison
                        if (scoreComparison != null && retenu.size() >= NUMBER_QUIZ_FAILED) {
                            retenu.remove(scoreComparison.quiz.id)
                            scoreComparison = (0 until retenu.size()).map { retenu.valueAt(it) }.plus(score).maxByOrNull { it.value }
                        }

                        // Le nouveau score devient le score de comparaison s'il n'y en a pas,
                        // s'il lui est inférieur alors que la liste est pleine,
                        // ou s'il lui est supérieur alors qu'il reste de la place
                        if (scoreComparison == null
                                || (score.value < scoreComparison.value && retenu.size() >= NUMBER_QUIZ_FAILED)
                                || (score.value > scoreComparison.value && retenu.size() < NUMBER_QUIZ_FAILED)) {
                            scoreComparison = score
                        }

                        // Ajout dans la liste restreinte si la valeur est
                        // inférieure (à celle déjà en place)==> on remplace   ||    s'il reste de la place
                        retenu.put(quiz.id, score)

                        continue
                    }
                }
            }
            // Scores that are not kept land here, so the quiz id is refused from then on.
            refused.add(quiz.id)
        }

        // Crée une liste des quizzes de l'utilisateur avec un score insuffisant au nombre maximal de NUMBER_QUIZ_FAILED et classés par ordre croissant de score
        val list = ArrayList<ScoreDataBase>(retenu.size())
        for (i in 0 until retenu.size()) {
            list.add(retenu.valueAt(i))
        }
        // Sorted in ascending order, so the lowest score comes first.
        list.sortWith(Comparator { score1, score2 -> score1.value.compareTo(score2.value) })

        // Crée une liste des objets QuizDataBase
        val quizzes = ArrayList<QuizDataBase>(list.size)
        for (score in list) {
            quizzes.add(score.quiz)
        }

        return quizzes
    }

    /**
     * Returns the quiz ids whose category is not 5990 or 5989, and is used to restrict which
     * scores are read.
     */
    private fun getQuizzesId(): Array<Int> {
        val quizzes = ArrayList<Int>()
        // Exclut les catégories 5990 et 5989
        val query = SQLiteHelper.query(QuizCategoryTable.getQuizId(), "quiz_category", QuizCategoryTable.getCategoryId() + " NOT IN (5990,5989)")
        val cursor = LearningManager.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            do {
                quizzes.add(cursor.getInt(0))
            } while (cursor.moveToNext())
        }
        cursor.close()

        return quizzes.toTypedArray()
    }
}
