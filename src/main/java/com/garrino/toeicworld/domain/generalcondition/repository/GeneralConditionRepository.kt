/*
 * Supplies the CGU and CGV texts, each as a Single String.
 */
package com.garrino.toeicworld.domain.generalcondition.repository

import io.reactivex.rxjava3.core.Single

interface GeneralConditionRepository {

    fun getCGU(): Single<String>

    fun getCGV(): Single<String>
}
