// Stands for com.garrino.asset.manager.internal.AssetConfig (the asset library of its maker, not
// to be had): the asset server and the local media folder.
package com.garrino.asset.manager.internal

import android.content.Context
import java.io.File
import java.net.URI

class AssetConfig private constructor(val context: Context) {

    class Builder(private val context: Context) {
        fun build() = AssetConfig(context.applicationContext)
    }

    /** The system property toeic.server, when set, replaces scheme, host and port; the path stays. */
    val serverUrl: String
        get() {
            val server = System.getProperty("toeic.server") ?: return SERVER_URL
            return server.trimEnd('/') + URI(SERVER_URL).rawPath
        }

    val mediaDirectory: File
        get() = File(context.filesDir, "asset-medias")

    private companion object {
        const val SERVER_URL = "https://assets.example/"
    }
}
