/*
 * Declares one Retrofit GET that reads a JSON file and maps it to a RemoteMessageWrapperEntity,
 * emitted once.
 */
package com.garrino.toeicworld.data.service

import com.garrino.toeicworld.data.entity.RemoteMessageWrapperEntity
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

interface IServiceRemoteMessage {

    @GET("urgent_push_notification.json")
    fun getRemoteMessage(): Single<RemoteMessageWrapperEntity>

}
