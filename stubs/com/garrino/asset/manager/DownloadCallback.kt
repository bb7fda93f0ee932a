// Stands for com.garrino.asset.manager.DownloadCallback (the asset library of its maker, not to
// be had): live events of a media download, delivered on the main thread.
package com.garrino.asset.manager

interface DownloadCallback {
    fun onStart()
    fun onStop()
    fun onSuccess()
    fun onProgress(progress: Int)
}
