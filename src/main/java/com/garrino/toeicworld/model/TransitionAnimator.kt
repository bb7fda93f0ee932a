/*
 * Declares a pair of calls that switch transition animation off and on.
 */
package com.garrino.toeicworld.model

interface TransitionAnimator {
    fun disableTransitionAnimation()
    fun enableTransitionAnimation()
}
