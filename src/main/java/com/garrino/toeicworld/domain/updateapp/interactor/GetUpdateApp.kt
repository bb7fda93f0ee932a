/*
 * Use case that returns the repository's update information as a Single, adding no logic of its
 * own.
 */
package com.garrino.toeicworld.domain.updateapp.interactor

import com.garrino.toeicworld.domain.updateapp.UpdateApp
import com.garrino.toeicworld.domain.updateapp.repository.UpdateAppRepository
import io.reactivex.rxjava3.core.Single

class GetUpdateApp(private val updateAppRepository: UpdateAppRepository){

    fun buildUseCaseSingle(): Single<UpdateApp> {
        return updateAppRepository.getUpdateApp()
    }

}
