package com.garrino.toeicworld.utils

import android.widget.ImageView
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.toeicworld.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

/**
 * Loads the card image of this okulus id at the list width, tagged so cancelMedia(tag) stops it.
 */
fun String.loadMediaCard(view: ImageView, tag: String) {
    loadMedia(this, view.resources.getDimensionPixelSize(R.dimen.image_width_max))
        .tag(tag)
        .into(view)
}

fun loadMediaQuestion(okulusId: String, view: ImageView, callback: ImageCallback) {
    loadMedia(okulusId, view.resources.getDimensionPixelSize(R.dimen.image_width_max))
        .into(view, object : Callback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onError(e: Exception) {
                log("loadMediaQuestion", e)
                callback.onError()
            }
        })
}

fun loadMediaZoom(okulusId: String, view: ImageView, tag: String) {
    loadMedia(okulusId, view.resources.getDimensionPixelSize(R.dimen.image_zoom_width_max))
        .tag(tag)
        .into(view)
}

fun cancelMedia(tag: String) {
    Picasso.get().cancelTag(tag)
}

/**
 * The downloaded file of the media at this width when it exists, else its URL.
 */
private fun loadMedia(okulusId: String, width: Int): RequestCreator {
    val media = AssetMedia.Builder(okulusId)
        .setWidth(width)
        .build()
    val file = AssetManager.getFile(media)
    return if (file.exists()) Picasso.get().load(file) else Picasso.get().load(AssetManager.getUrl(media))
}
