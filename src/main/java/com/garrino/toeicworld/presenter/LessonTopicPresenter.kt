/*
 * Fetches one category's lesson topics for a user and renders them as item models in a
 * LessonTopicView. initialize must run first: it stores the view, shows loading and starts the
 * query, and the loaded collection then arrives in showInView.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.category.LessonTopicCategory
import com.garrino.toeicworld.domain.category.interactor.GetLessonTopicList
import com.garrino.toeicworld.model.topicLessonItemModelMapper
import com.garrino.toeicworld.view.LessonTopicView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class LessonTopicPresenter(private val getLessonTopicList: GetLessonTopicList) :
    BasePresenter<Collection<LessonTopicCategory>>() {
    fun initialize(view: LessonTopicView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        getTopicList(userId, id)
    }

    private fun getTopicList(userId: Int, categoryId: Int) {
        // The query runs on the io scheduler, and the result is observed on the main thread so the
        // view can be updated from it.
        getLessonTopicList.buildUseCase(userId, categoryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Collection<LessonTopicCategory>) {
        (view as LessonTopicView).renderTopicList(content.map { topicLessonItemModelMapper(it) })
    }
}
