/*
 * Timer controls; the selectable fragment pauses and starts its question media through pauseTime
 * and startTime.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

interface UpdateTime {
    fun updateTime(timeMs: Int)
    fun pauseTime()
    fun startTime()
}
