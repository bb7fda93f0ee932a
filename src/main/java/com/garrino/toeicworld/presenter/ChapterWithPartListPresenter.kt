/*
 * Fetches categories for a user and an id, then flattens them into one list that mixes chapter
 * headers with part rows for the view. A clicked part goes straight to the view to be rendered.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.category.Category
import com.garrino.toeicworld.domain.category.interactor.GetChapterWithPartList
import com.garrino.toeicworld.model.ChapterItemModel
import com.garrino.toeicworld.model.EntityLearningModel
import com.garrino.toeicworld.model.PartItemModel
import com.garrino.toeicworld.model.partItemMapper
import com.garrino.toeicworld.view.ChapterWithPartListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ChapterWithPartListPresenter(
        private val getPartWithChapterList: GetChapterWithPartList
) : BasePresenter<Collection<Category>>() {

    fun initialize(view: ChapterWithPartListView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        this.getPartWithChapterList(userId, id)
    }

    private fun getPartWithChapterList(userId: Int, chapterId: Int) {
        getPartWithChapterList.buildUseCaseSingle(userId, chapterId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    fun onPartClicked(partItemModel: PartItemModel) {
        this.view?.let { (it as ChapterWithPartListView).renderPart(partItemModel) }
    }

    /**
     * A header is inserted only when parentId differs from the previous category's, so the input
     * must be grouped by parent. The order A, A, B gives header A, two parts, header B and one
     * part. The order A, B, A gives three headers.
     */
    override fun showInView(content: Collection<Category>) {
        val contentList = ArrayList<EntityLearningModel>()

        // Starting at -1 means a first category whose parentId is not -1 always gets a header.
        var mainChapterId = -1

        for (category in content) {
            if (category.parentId != mainChapterId) {
                contentList.add(ChapterItemModel(category.parentName))
                mainChapterId = category.parentId
            }
            contentList.add(partItemMapper(category))
        }

        (this.view as ChapterWithPartListView).renderChapterWithPartList(contentList)
    }

}
