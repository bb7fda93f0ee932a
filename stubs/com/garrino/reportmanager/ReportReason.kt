// Stands for the reason type of com.garrino.reportmanager (the report library of its maker, not to
// be had): one reason a user can give for a report.
package com.garrino.reportmanager

class ReportReason(val id: String, val name: String)
