// Stands for com.garrino.reportmanager.Report (the report library of its maker, not to be had):
// one report on a content, posted as JSON with these field names.
package com.garrino.reportmanager

class Report(
    val appId: String,
    val reasonId: String,
    val type: ReportContentType,
    val contentId: String,
    val contentName: String,
    val reference: String?,
    val questionNumber: Int?,
    val userComment: String?
)
