/*
 * Declares the Retrofit endpoints that fetch the CGU and CGV texts as strings. Each request sends
 * the same content-type and platform headers.
 */
package com.garrino.toeicworld.data.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Headers

interface IServiceGeneralCondition {

    @Headers(
        "Content-Type: text/html ",
        "X-GarriNo-Platform:Android"
    )
    @GET("cgu")
    fun getCGU(): Single<String>

    @Headers(
        "Content-Type: text/html ",
        "X-GarriNo-Platform:Android"
    )
    @GET("cgv")
    fun getCGV(): Single<String>
}
