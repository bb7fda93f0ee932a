/*
 * Wraps category lookups in RxJava Singles whose body runs on subscription. Two methods query the
 * child category ids of a parent through LearningManager, filtered on an exclusion meta column and
 * on a deep quiz or lesson count. The other methods build a CategoryDataBase from an id and emit
 * its lessons, its quizzes or the media of its quizzes. Each Single emits its one result only if
 * its subscriber has not disposed by then.
 */
package com.garrino.toeicworld.data.database

import com.garrino.learning.core.config.LearningManager
import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.learning.core.data.LessonDataBase
import com.garrino.learning.core.data.MediaDataBase
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.common.Ordering
import com.garrino.learning.core.database.SQLiteHelper
import com.garrino.learning.core.database.contract.table.category.CategoryTable
import io.reactivex.rxjava3.core.Single

class CategoryDataStore {

    companion object {
        private const val META_IS_EXCLUDE = "category.meta_is_excluded"
        /**
         * The literal is embedded in the SQL text as written, double quotes included.
         */
        private const val YES = "\"Oui\""
    }

    /**
     * Emits the direct children of the given category id in ascending LFT order, each wrapped in a
     * new CategoryDataBase.
     */
    fun getSubCategoryList(id: Int): Single<List<CategoryDataBase>> = Single.create{ emitter ->
        val categoryDataBaseList = ArrayList<CategoryDataBase>()

        val args = ArrayList<String>()

        args.add(id.toString())

        // IS NOT is null-aware in SQLite, so children whose exclusion column is NULL are kept; a
        // child also needs a positive getNbQuizDeep column to pass.
        val optionalQuery =
            " AND " + META_IS_EXCLUDE + " IS NOT " + YES + " AND " + CategoryTable.getNbQuizDeep() + " >0 "

        val request = SQLiteHelper.query(
            CategoryTable.getId(),
            "category",
            CategoryTable.getParentId() + " =? " + optionalQuery,
            CategoryTable.getLFT() + " " + Ordering.ASC
        )

        // The parent id is bound to the single ? placeholder rather than concatenated into the
        // SQL.
        val cursor = LearningManager.rawQuery(request, args.toTypedArray())

        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the only selected column, the category id.
                val categoryDataBase = CategoryDataBase(cursor.getInt(0))
                categoryDataBaseList.add(categoryDataBase)
            } while (cursor.moveToNext())
        }

        // Don't forget to close the cursor ;)
        cursor.close()

        if (!emitter.isDisposed) {
            emitter.onSuccess(categoryDataBaseList)
        }
    }

    /**
     * Same query as getSubCategoryList, except that children are kept by a positive
     * getNbLessonDeep column instead of the quiz count.
     */
    fun getLessonSubCategoryList(id: Int): Single<List<CategoryDataBase>> =
        Single.create { emitter ->
            val categoryDataBaseList = ArrayList<CategoryDataBase>()

            val args = ArrayList<String>()

            args.add(id.toString())

            val optionalQuery =
                " AND " + META_IS_EXCLUDE + " IS NOT " + YES + " AND " + CategoryTable.getNbLessonDeep() + " >0 "

            val request = SQLiteHelper.query(
                CategoryTable.getId(),
                "category",
                CategoryTable.getParentId() + " =? " + optionalQuery,
                CategoryTable.getLFT() + " " + Ordering.ASC
            )

            val cursor = LearningManager.rawQuery(request, args.toTypedArray())

            if (cursor.moveToFirst()) {
                do {
                    val categoryDataBase = CategoryDataBase(cursor.getInt(0))
                    categoryDataBaseList.add(categoryDataBase)
                } while (cursor.moveToNext())
            }

            // Don't forget to close the cursor ;)
            cursor.close()

            if (!emitter.isDisposed) {
                emitter.onSuccess(categoryDataBaseList)
            }
        }

    fun getLessonList(categoryId: Int): Single<List<LessonDataBase>> =
        Single.create { emitter ->
            val lessons = CategoryDataBase(categoryId).lessons

            if (!emitter.isDisposed) {
                emitter.onSuccess(lessons)
            }
        }

    fun getQuizList(id: Int): Single<List<QuizDataBase>> = Single.create { emitter ->
        val quizzes = CategoryDataBase(id).quizzes

        if (!emitter.isDisposed) {
            emitter.onSuccess(quizzes)
        }
    }

    /**
     * Emits the media of every quiz in the category, requested for all MIME types.
     */
    fun getMediaDownloadList(id: Int): Single<Set<MediaDataBase>> = Single.create { emitter ->
        val categoryDataBase = CategoryDataBase(id)

        // A set, so a media shared by several quizzes appears once, as MediaDataBase equality
        // decides.
        val mediaSet = HashSet<MediaDataBase>()

        // medias linked to the quizzes of the category
        for (quizDataBase in categoryDataBase.quizzes) {
            mediaSet.addAll(
                quizDataBase.getMediasForDownload(
                    MediaDataBase.getStringFromMimeType(
                        MediaDataBase.MimeType.ALL
                    )
                )
            )
        }

        if (!emitter.isDisposed) {
            emitter.onSuccess(mediaSet)
        }
    }
}
