/*
 * Receives AudioPlayerView events: audio ready, playback finished, or failure.
 */
package com.garrino.toeicworld.ui.view.quiz

interface AudioCallback {
    fun onCompleted()
    fun onSuccess()
    fun onError()
}
