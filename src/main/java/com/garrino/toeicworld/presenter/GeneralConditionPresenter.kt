/*
 * Loads a text document through one of two interactors, chosen by which initialize overload is
 * called, and hands the resulting string to the view. Both overloads share the same observer and
 * rendering path.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.generalcondition.interactor.GetCGU
import com.garrino.toeicworld.domain.generalcondition.interactor.GetCGV
import com.garrino.toeicworld.view.GeneralConditionView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class GeneralConditionPresenter : BasePresenter<String>() {

    fun initialize(view: GeneralConditionView, getCGU: GetCGU) {
        this.view = view
        showViewLoading()
        getCGU.buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    /**
     * This runs the same flow as the GetCGU overload, so showInView cannot tell which source the
     * text came from.
     */
    fun initialize(view: GeneralConditionView, getCGV: GetCGV) {
        this.view = view
        showViewLoading()
        getCGV.buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: String) {
        (view as GeneralConditionView).renderGeneralCondition(content)
    }

}
