// Stands for com.garrino.reportmanager.ReportContentType (the report library of its maker, not to
// be had): the kind of content a report is about.
package com.garrino.reportmanager

enum class ReportContentType {
    QUIZ, LESSON
}
