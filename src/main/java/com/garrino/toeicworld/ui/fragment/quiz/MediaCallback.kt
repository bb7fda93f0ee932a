/*
 * Notices from AnswerSelectableDelegate: audio ready, audio missing, playback completed.
 */
package com.garrino.toeicworld.ui.fragment.quiz

internal interface MediaCallback {

    fun onSuccess()

    fun onAudioMissing()

    fun onCompleted()

}
