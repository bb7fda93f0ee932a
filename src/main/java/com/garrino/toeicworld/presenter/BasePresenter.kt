/*
 * Gives presenters a shared lifecycle and a ready-made RxJava SingleObserver. Subclasses set view,
 * call showViewLoading, subscribe with defaultEntityObserver and receive results in showInView.
 * Each subscription made through that observer is collected in disposable, which onStop clears and
 * onDestroy clears before dropping the view.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.LoadDataView
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.net.UnknownHostException

internal const val TAG = "BasePresenter"

abstract class BasePresenter<C> {

    var view: LoadDataView? = null
    /**
     * clear, unlike dispose, leaves the container usable, so a stopped presenter can still add new
     * subscriptions later.
     */
    var disposable = CompositeDisposable()

    fun onStop() {
        // Clear of disposable
        disposable.clear()
    }

    fun onDestroy() {
        onStop()
        view = null
    }

    fun showViewLoading() {
        view?.showLoading()
    }


    protected abstract fun showInView(content: C)

    protected fun <T : C> defaultEntityObserver(): SingleObserver<T & Any> {
        return object : SingleObserver<T & Any> {
            override fun onSuccess(entityList: T & Any) {
                // A null view means onDestroy has already run, so the result is dropped instead of
                // rendered.
                if (view != null) {
                    hideViewLoading()
                    showInView(entityList)
                }
            }

            override fun onSubscribe(d: Disposable) {
                disposable.add(d)
            }

            override fun onError(e: Throwable) {
                log(TAG, e)
                if (view != null) {
                    log(TAG, e)
                    hideViewLoading()
                    // A failed host lookup means no network and gets its own message. Any other
                    // error shows its message text.
                    if (e is UnknownHostException) {
                        view?.showErrorInternet()
                    } else {
                        view?.showError("onError : ${e.message}")
                    }
                }
            }

            private fun hideViewLoading() {
                view?.hideLoading()
            }
        }
    }
}
