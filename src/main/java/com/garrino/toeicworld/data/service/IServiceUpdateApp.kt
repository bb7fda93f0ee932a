/*
 * Declares one Retrofit GET that reads a JSON file into an UpdateAppWrapperEntity, emitted as a
 * Single.
 */
package com.garrino.toeicworld.data.service

import com.garrino.toeicworld.data.entity.UpdateAppWrapperEntity
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

interface IServiceUpdateApp {

    @GET("mise_a_jour_forcee.json")
    fun getUpdateApp(): Single<UpdateAppWrapperEntity>

}
