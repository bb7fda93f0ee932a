/*
 * Download state for the category with this id: a status plus integer progress.
 */
package com.garrino.toeicworld.domain.category

data class CategoryDownloadInfo(
    val id: Int,
    val status: Status,
    val progress: Int
) {
    enum class Status {
        RUNNING, SUCCESS, FAILED, START
    }
}
