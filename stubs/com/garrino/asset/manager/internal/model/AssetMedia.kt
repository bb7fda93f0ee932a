// Stands for com.garrino.asset.manager.internal.model.AssetMedia (the asset library of its maker,
// not to be had): one media by its okulus id, at its own size or at a given width.
package com.garrino.asset.manager.internal.model

class AssetMedia private constructor(val okulusId: String, val width: Int?) {

    class Builder(private val okulusId: String) {
        private var width: Int? = null

        fun setWidth(width: Int): Builder {
            this.width = width
            return this
        }

        fun build() = AssetMedia(okulusId, width)
    }
}
