/*
 * Pairs a report reason's id, the String passed as reasonId when reporting, with its name.
 */
package com.garrino.toeicworld.domain.report

data class ReportContentReason(val id: String, val name: String)
