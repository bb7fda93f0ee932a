/*
 * Fetches an optional remote message and shows it in a RemoteMessageView, without the shared
 * presenter base. initialize only stores the view, and getRemoteMessage is a separate call that
 * subscribes in the background; onDestroy disposes every subscription and drops the view.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.remoteMessage.GetRemoteMessage
import com.garrino.toeicworld.domain.remoteMessage.RemoteMessage
import com.garrino.toeicworld.view.RemoteMessageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class RemoteMessagePresenter(private val getRemoteMessage: GetRemoteMessage) {
    /**
     * This holds each subscription made by getRemoteMessage, so onDestroy can cancel any that are
     * still pending.
     */
    private val disposable = CompositeDisposable()
    private var view: RemoteMessageView? = null
    fun initialize(view: RemoteMessageView) {
        this.view = view
    }

    fun getRemoteMessage() {
        getRemoteMessage.buildUseCase()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeObserver<RemoteMessage> {
                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                }

                override fun onSuccess(remoteMessage: RemoteMessage) {
                    // Nothing is displayed if getRemoteMessage ran before initialize or after
                    // onDestroy.
                    view?.displayRemoteMessage(remoteMessage)
                }

                // A failed fetch, like an empty result below, shows nothing.
                override fun onError(e: Throwable) {
                    // Do nothing
                }

                override fun onComplete() {
                    // Do nothing
                }
            })
    }

    fun onDestroy() {
        // clear disposes the pending subscriptions but keeps the container usable for later calls.
        disposable.clear()
        view = null
    }
}
