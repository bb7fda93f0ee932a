package com.garrino.toeicworld.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Where to go in HomeActivity: the bottom tab, an optional action (e.g. R.id.action_rating) and an
 * optional category. 0 means unset. Being a data class, toString lists every field, so it can be
 * part of a fragment tag.
 */
data class Navigation(val tabId: Int = 0, val actionId: Int = 0, val categoryId: Int = 0) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tabId)
        dest.writeInt(actionId)
        dest.writeInt(categoryId)
    }

    override fun describeContents(): Int = 0

    class NavigationBuilder {
        private var tabId = 0
        private var actionId = 0
        private var categoryId = 0

        fun setTabId(tabId: Int) = apply { this.tabId = tabId }

        fun setActionId(actionId: Int) = apply { this.actionId = actionId }

        fun setCategoryId(categoryId: Int) = apply { this.categoryId = categoryId }

        fun build() = Navigation(tabId, actionId, categoryId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Navigation> {
            override fun createFromParcel(source: Parcel) = Navigation(source.readInt(), source.readInt(), source.readInt())

            override fun newArray(size: Int): Array<Navigation?> = arrayOfNulls(size)
        }
    }
}
