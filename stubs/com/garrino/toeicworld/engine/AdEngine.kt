// Stand-in for the interstitial ad layer (engine.AdEngine, missing from the sources, wrapping an ad
// service that can't run here): it shows no ad and reports the ad as closed, so the screen goes on.
package com.garrino.toeicworld.engine

import android.app.Activity
import android.os.Handler
import android.os.Looper

class AdEngine(activity: Activity, private val listener: OnAdListener) {

    private val handler = Handler(Looper.getMainLooper())

    private val closeAd = Runnable { listener.onCloseAd() }

    /** No ad is shown: the listener hears that the ad closed on the next main-thread turn. */
    fun loadAd(force: Boolean = false) {
        handler.removeCallbacks(closeAd)
        handler.post(closeAd)
    }

    fun onStop() {}

    fun onDestroy() {
        handler.removeCallbacks(closeAd)
    }
}
