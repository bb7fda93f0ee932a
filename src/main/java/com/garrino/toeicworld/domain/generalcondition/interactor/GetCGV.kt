/*
 * Returns the CGV text as a Single by delegating, without arguments, to
 * GeneralConditionRepository.getCGV.
 */
package com.garrino.toeicworld.domain.generalcondition.interactor

import com.garrino.toeicworld.domain.generalcondition.repository.GeneralConditionRepository

import io.reactivex.rxjava3.core.Single

class GetCGV(private val generalConditionRepository: GeneralConditionRepository) {

    fun buildUseCaseSingle(): Single<String> =
        generalConditionRepository.getCGV()
}
