/*
 * Instruction screen events: view created, displayed, question started with remaining audio ms,
 * paused.
 */
package com.garrino.toeicworld.ui.fragment.quiz

internal interface InstructionEventListener {
    fun onQuestionStart(timeAudioRemainingMs: Int)

    fun onQuestionPause()

    fun onInstructionViewCreated()

    fun onInstructionDisplay()

}
