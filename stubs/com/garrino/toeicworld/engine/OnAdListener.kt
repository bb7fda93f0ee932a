// Stand-in for the ad layer's listener (engine.OnAdListener, missing from the sources): told when
// an interstitial ad is closed.
package com.garrino.toeicworld.engine

interface OnAdListener {
    fun onCloseAd()
}
