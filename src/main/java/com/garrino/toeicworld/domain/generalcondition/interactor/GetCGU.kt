/*
 * Returns the CGU text as a Single by delegating, without arguments, to
 * GeneralConditionRepository.getCGU.
 */
package com.garrino.toeicworld.domain.generalcondition.interactor

import com.garrino.toeicworld.domain.generalcondition.repository.GeneralConditionRepository

import io.reactivex.rxjava3.core.Single

class GetCGU(private val generalConditionRepository: GeneralConditionRepository) {

    fun buildUseCaseSingle(): Single<String> =
        generalConditionRepository.getCGU()
}
