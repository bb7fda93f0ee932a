/*
 * Concrete application that sends reports to the production API and sets the database state to
 * active.
 */
package com.garrino.toeicworld

import com.garrino.asset.manager.internal.model.State
import com.garrino.reportmanager.ReportManager

class ToeicApplication : BaseApplication() {

    override val reportManagerApiUrl: ReportManager.ApiUrl
        get() = ReportManager.ApiUrl.PROD

    override fun initDataBaseState()= State.ACTIVE

}
