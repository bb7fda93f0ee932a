/*
 * Screen contract receiving the isSubscribeGooglePlay Boolean, alongside LoadDataView's loading
 * and error callbacks.
 */
package com.garrino.toeicworld.view

interface IsSubscribeGooglePlayView : LoadDataView {

    fun renderIsSubscribeGooglePlay(isSubscribeGooglePlay: Boolean)

}
