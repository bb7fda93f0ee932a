/*
 * Supplies update information as a Single that emits one UpdateApp or an error.
 */
package com.garrino.toeicworld.domain.updateapp.repository

import com.garrino.toeicworld.domain.updateapp.UpdateApp
import io.reactivex.rxjava3.core.Single

interface UpdateAppRepository {
    fun getUpdateApp(): Single<UpdateApp>
}
