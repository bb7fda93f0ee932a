/*
 * Declares a NavigationListener that also exposes a string tag for its fragment.
 */
package com.garrino.toeicworld.model

interface TagFragment : NavigationListener {
    fun getFragmentTag(): String
}
