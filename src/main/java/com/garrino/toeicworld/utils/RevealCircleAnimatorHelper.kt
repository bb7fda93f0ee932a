package com.garrino.toeicworld.utils

import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import androidx.fragment.app.Fragment
import kotlin.math.hypot
import kotlin.math.max

private const val KEY_REVEAL_CENTER_X = "REVEAL_CENTER_X"
private const val KEY_REVEAL_CENTER_Y = "REVEAL_CENTER_Y"
private const val KEY_REVEAL_RADIUS = "REVEAL_RADIUS"

/**
 * Reveals a fragment's view as a circle growing from the view that opened it (a bottom tab). The
 * centre is kept in window coordinates in the fragment's arguments.
 */
class RevealCircleAnimatorHelper private constructor(private val values: Bundle?) {

    companion object {

        fun create(fragment: Fragment) = RevealCircleAnimatorHelper(fragment.arguments)

        fun addValues(bundle: Bundle, sourceView: View) {
            val location = IntArray(2)
            sourceView.getLocationInWindow(location)
            bundle.putInt(KEY_REVEAL_CENTER_X, location[0] + sourceView.width / 2)
            bundle.putInt(KEY_REVEAL_CENTER_Y, location[1] + sourceView.height / 2)
            bundle.putFloat(KEY_REVEAL_RADIUS, max(sourceView.width, sourceView.height) / 2f)
        }
    }

    /**
     * Runs the reveal once the view is laid out. Does nothing when no values were added.
     */
    fun start(view: View) {
        val values = values ?: return
        if (!values.containsKey(KEY_REVEAL_CENTER_X)) return
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                val location = IntArray(2)
                v.getLocationInWindow(location)
                val centerX = values.getInt(KEY_REVEAL_CENTER_X) - location[0]
                val centerY = values.getInt(KEY_REVEAL_CENTER_Y) - location[1]
                val endRadius = hypot(max(centerX, v.width - centerX).toFloat(), max(centerY, v.height - centerY).toFloat())
                ViewAnimationUtils.createCircularReveal(v, centerX, centerY, values.getFloat(KEY_REVEAL_RADIUS), endRadius).start()
            }
        })
    }
}
