/*
 * Fetches an optional urgent notice from a remote server and lets each notice version through only
 * once. getRemoteMessage calls the Retrofit service and unwraps the response's remoteMessage. It
 * checks the notice against the last displayed version, which is kept in private shared
 * preferences. If the notice passes, it records the new version before emitting the title and
 * text. Both the client and the preferences are built from the context given to the constructor.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.garrino.toeicworld.serverUrl
import com.garrino.toeicworld.data.service.IServiceRemoteMessage
import com.garrino.toeicworld.domain.remoteMessage.RemoteMessage
import com.garrino.toeicworld.domain.remoteMessage.RemoteMessageRepository
import com.readystatesoftware.chuck.ChuckInterceptor

import io.reactivex.rxjava3.core.Maybe

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RemoteMessageDataRepository(private val context: Context) : RemoteMessageRepository {

    companion object {
        private const val LAST_REMOTE_MESSAGE_DISPLAYED = "LAST_REMOTE_MESSAGE_DISPLAYED"
        private const val PREFERENCES = "PREFERENCES_REMOTE_MESSAGE"
        private const val BASE_URL = "https://storage.example/notifications/urgent/"
    }

    /**
     * Created on first use and stores one integer: the last version that was displayed.
     */
    private val sharedPreferences: SharedPreferences by lazy { context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }

    /**
     * The getter has no backing field, so every read builds a new OkHttp client, Retrofit instance
     * and service proxy.
     */
    private val service: IServiceRemoteMessage
        get() = client().create(IServiceRemoteMessage::class.java)

    private fun client(): Retrofit {
        val okHttpClient = OkHttpClient.Builder().apply {
            // ChuckInterceptor, given the context, sees every request and response made through
            // this client.
            addInterceptor(ChuckInterceptor(context))
        }

        return Retrofit.Builder()
            .baseUrl(serverUrl(BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClient.build())
            .build()
    }

    /**
     * Emits only when the version is above the stored one, shouldDisplayMessage is true and the
     * title or message is non-blank. With nothing stored (-1), version 0 qualifies; once 3 is
     * stored, version 3 completes empty. A null remoteMessage also completes empty, and service
     * errors pass through as errors.
     */
    override fun getRemoteMessage(): Maybe<RemoteMessage> {
        return service.getRemoteMessage().flatMapMaybe {
            it.remoteMessage?.let {
                if (getLastRemoteMessageVersionDisplayed() < it.version && it.shouldDisplayMessage && (!it.message.isNullOrBlank() || !it.title.isNullOrBlank())) {
                    // The version is saved before emitting, so the notice is not offered again
                    // even if the subscriber never shows it.
                    setLastRemoteMessageDisplayed(it.version)
                    // A null message becomes an empty string, while the title is passed on
                    // unchanged and may be null.
                    Maybe.just(RemoteMessage(it.title, it.message.orEmpty()))
                } else {
                    Maybe.empty()
                }
            } ?: Maybe.empty()
        }
    }

    private fun setLastRemoteMessageDisplayed(messageVersion: Int) {
        sharedPreferences.edit().putInt(LAST_REMOTE_MESSAGE_DISPLAYED, messageVersion).apply()
    }

    private fun getLastRemoteMessageVersionDisplayed(): Int {
        // The default -1 makes any version of 0 or more count as new.
        return sharedPreferences.getInt(LAST_REMOTE_MESSAGE_DISPLAYED, -1)
    }
}
