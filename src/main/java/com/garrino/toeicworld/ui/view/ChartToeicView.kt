package com.garrino.toeicworld.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Radar chart of the TOEIC parts: a frame holding a RadarView that fills it.
 */
class ChartToeicView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val radarView = RadarView(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The axes of the chart. Set them before setData, since only data redraws the chart.
     */
    fun setProperty(property: MutableList<RadarView.Property>) {
        radarView.property = property
    }

    /**
     * Each series given is shown: RadarView draws only the active ones.
     */
    fun setData(data: MutableList<RadarView.Data>) {
        data.forEach { it.isActive = true }
        radarView.data = data
    }
}
