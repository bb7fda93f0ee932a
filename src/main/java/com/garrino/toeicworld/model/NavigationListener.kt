/*
 * Callback for receiving each new Navigation to act on.
 */
package com.garrino.toeicworld.model

interface NavigationListener {
    fun newNavigation(navigation: Navigation)
}
