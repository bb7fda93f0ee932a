/*
 * Loads a category's lessons for a user, maps each Lesson to a LessonItemModel in the same order
 * and hands the list to the view.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.category.interactor.GetLessonList
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.model.LessonItemModel
import com.garrino.toeicworld.model.lessonItemModelMapper
import com.garrino.toeicworld.view.LessonListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class LessonListPresenter(
        private val getLessonList: GetLessonList
) : BasePresenter<List<Lesson>>() {

    fun initialize(view: LessonListView, userId: Int, categoryId: Int) {
        this.view = view
        showViewLoading()
        getLessonList.buildUseCaseSingle(userId, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: List<Lesson>) {
        // Capacity is preset to the input size because exactly one item is added per lesson. An
        // empty result renders an empty list.
        val result = ArrayList<LessonItemModel>(content.size)
        for (lesson in content) {
            result.add(lessonItemModelMapper(lesson))
        }
        (view as LessonListView).renderLessonList(result)
    }

}
