/*
 * Converts the update information from UpdateAppService into the domain's UpdateApp model. Errors
 * from the service pass through the map unchanged.
 */
package com.garrino.toeicworld.data.repository

import android.content.Context

import com.garrino.toeicworld.data.source.UpdateAppService
import com.garrino.toeicworld.domain.updateapp.UpdateApp
import com.garrino.toeicworld.domain.updateapp.repository.UpdateAppRepository

import io.reactivex.rxjava3.core.Single

class UpdateAppDataRepository(val context: Context) : UpdateAppRepository {

    /**
     * Created once per repository with the same context, and reused on every call.
     */
    private val updateService = UpdateAppService(context)

    /**
     * Only androidVersion, as buildVersion, and the update text are kept from the service entity.
     */
    override fun getUpdateApp(): Single<UpdateApp> {
        return updateService
            .getUpdateApp()
            .map {
                UpdateApp(
                    buildVersion = it.updateAppEntity.androidVersion,
                    updateText = it.updateAppEntity.updateText
                )
            }
    }

}
