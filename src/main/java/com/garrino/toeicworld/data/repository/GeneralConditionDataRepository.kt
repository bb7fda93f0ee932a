/*
 * Serves the two general-condition texts as Single<String> by forwarding each call to a
 * GeneralConditionService that is built once from the Context given to the repository.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context

import com.garrino.toeicworld.data.source.GeneralConditionService
import com.garrino.toeicworld.domain.generalcondition.repository.GeneralConditionRepository

import io.reactivex.rxjava3.core.Single

class GeneralConditionDataRepository(val context: Context): GeneralConditionRepository {
    private val generalConditionService = GeneralConditionService(context)

    override fun getCGV(): Single<String> = generalConditionService.getCGV()
    override fun getCGU(): Single<String> = generalConditionService.getCGU()

}
