/*
 * Declares a Retrofit POST that sends an array of transactions as the request body and reports
 * only completion or error.
 */
package com.garrino.toeicworld.data.service

import com.garrino.toeicworld.data.entity.TransactionEntity
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface IServiceVerifySubscription {

    @POST("validate-purchase")
    fun verify(@Body transactionArray: Array<TransactionEntity>): Completable

}
