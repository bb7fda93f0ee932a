/*
 * Fetches a JSON file and parses it with Gson into an UpdateAppWrapperEntity. The
 * Chuck-intercepted client and the Retrofit instance are rebuilt on each call, with the base URL
 * passed through serverUrl.
 */
package com.garrino.toeicworld.data.source

import android.content.Context
import com.garrino.toeicworld.serverUrl
import com.garrino.toeicworld.data.entity.UpdateAppWrapperEntity
import com.garrino.toeicworld.data.service.IServiceUpdateApp
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class UpdateAppService(val context: Context) {

    private fun getService(): IServiceUpdateApp = client().create(IServiceUpdateApp::class.java)

    private fun client(): Retrofit {
        val httpClient = OkHttpClient.Builder()
        val chuckInterceptor = ChuckInterceptor(context)
        httpClient.addInterceptor(chuckInterceptor)

        return Retrofit.Builder()
            .baseUrl(serverUrl("https://static.studyco.example/MobileApps/MiseAJourForcee/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient.build())
            .build()
    }

    /**
     * Unlike getCGU or verifySubscription, no scheduler is applied here, so the request runs on
     * whatever thread subscribes and the caller must choose that thread.
     */
    fun getUpdateApp(): Single<UpdateAppWrapperEntity> = getService().getUpdateApp()
}
