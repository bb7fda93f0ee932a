package com.garrino.toeicworld.utils

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Observer for a write whose result nobody waits for: the value is dropped and an error is only
 * logged.
 */
class PutSingleObserver<T : Any> : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(t: T) {}

    override fun onError(e: Throwable) {
        log("PutSingleObserver", e)
    }
}
