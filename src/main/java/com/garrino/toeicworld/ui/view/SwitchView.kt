package com.garrino.toeicworld.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch whose state can be set without calling its listener, to show a stored state.
 */
class SwitchView(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    private var listener: CompoundButton.OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    /**
     * With notify false the listener is detached while the state changes, then attached again.
     */
    fun setChecked(checked: Boolean, notify: Boolean) {
        if (notify) {
            isChecked = checked
        } else {
            super.setOnCheckedChangeListener(null)
            isChecked = checked
            super.setOnCheckedChangeListener(listener)
        }
    }
}
