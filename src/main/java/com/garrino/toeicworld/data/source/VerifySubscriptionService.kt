/*
 * Posts one purchase transaction for verification and reports the outcome as a Completable. A new
 * Chuck-intercepted client and a Gson-backed Retrofit instance are built per call, with the base
 * URL taken from serverUrl(URL_VERIFY_SUBSCRIPTION).
 */
package com.garrino.toeicworld.data.source

import android.content.Context
import com.garrino.toeicworld.URL_VERIFY_SUBSCRIPTION
import com.garrino.toeicworld.serverUrl
import com.garrino.toeicworld.data.entity.TransactionEntity
import com.garrino.toeicworld.data.service.IServiceVerifySubscription
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class VerifySubscriptionService(val context: Context) {

    private fun getService(): IServiceVerifySubscription = client().create(IServiceVerifySubscription::class.java)

    private fun client(): Retrofit {
        val httpClient = OkHttpClient.Builder()
        val chuckInterceptor = ChuckInterceptor(context)
        httpClient.addInterceptor(chuckInterceptor)

        return Retrofit.Builder()
            .baseUrl(serverUrl(URL_VERIFY_SUBSCRIPTION))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient.build())
            .build()
    }

    /**
     * Wraps the single transaction in a one-element array because the interface takes an array.
     * The Completable completes on a successful status, and an HTTP error status reaches the
     * subscriber as an error; both signals arrive on an IO thread.
     */
    fun verifySubscription(transaction: TransactionEntity): Completable = getService().verify(arrayOf(transaction))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
}
