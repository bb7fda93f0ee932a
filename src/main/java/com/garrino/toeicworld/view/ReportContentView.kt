/*
 * Shows a report form from a list whose reason entries may be null, then signals either a sent
 * report or the Throwable from a failed one.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.domain.report.ReportContentReason

interface ReportContentView : LoadDataView {

    fun displayForm(reasonList: List<ReportContentReason?>)

    fun onReportSent()

    fun onFailSendingReport(throwable: Throwable)

}
