/*
 * Fetches the CGU and CGV documents as raw strings. Each call builds a fresh Chuck-intercepted
 * client whose base URL comes from serverUrl(URL_CGU_CGV). The scalars converter hands back each
 * response body as a String without parsing it.
 */
package com.garrino.toeicworld.data.source

import android.content.Context
import com.garrino.toeicworld.URL_CGU_CGV
import com.garrino.toeicworld.serverUrl
import com.garrino.toeicworld.data.service.IServiceGeneralCondition
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class GeneralConditionService(val context: Context) {

    /**
     * Builds a new Retrofit instance and HTTP client on every call, so nothing is cached between
     * requests.
     */
    private fun getService(): IServiceGeneralCondition = client().create(IServiceGeneralCondition::class.java)

    private fun client(): Retrofit {
        val httpClient = OkHttpClient.Builder()
        val chuckInterceptor = ChuckInterceptor(context)
        httpClient.addInterceptor(chuckInterceptor)

        return Retrofit.Builder()
            .baseUrl(serverUrl(URL_CGU_CGV))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient.build())
            .build()
    }

    /**
     * Both the request and its result run on IO threads, so callers must switch to the main thread
     * before touching views.
     */
    fun getCGV(): Single<String> = getService().getCGV()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    fun getCGU(): Single<String> = getService().getCGU()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
}
