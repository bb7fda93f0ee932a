package com.garrino.toeicworld.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import com.garrino.toeicworld.ToeicApplication

fun Activity.getApp(): ToeicApplication = application as ToeicApplication

/**
 * True when the active network is connected.
 */
fun Context.isOnline(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

/**
 * Converts dp to pixels with the screen density, e.g. 90 gives 270 at density 3.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
