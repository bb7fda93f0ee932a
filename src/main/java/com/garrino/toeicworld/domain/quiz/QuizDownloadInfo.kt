/*
 * Snapshot of one quiz's download: its id, stage and progress value.
 */
package com.garrino.toeicworld.domain.quiz

data class QuizDownloadInfo(val id: Int, val status: Status, val progress: Int) {

    enum class Status {
        RUNNING,
        SUCCESS,
        FAILED,
        START
    }
}
