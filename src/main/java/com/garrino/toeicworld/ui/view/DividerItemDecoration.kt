/*
 * getItemOffsets reserves room for the divider and onDraw paints it into that room. Both use the
 * same first and last rules, so space and drawing stay aligned, and both do nothing when the theme
 * gives no listDivider.
 */
package com.garrino.toeicworld.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider (android:listDivider) along each item: below it for VERTICAL (1),
 * to its right for HORIZONTAL (0). showFirstDivider adds one before the first item and
 * showLastDivider keeps the one after the last item.
 */
class DividerItemDecoration(
    context: Context,
    private val orientation: Int,
    private val showFirstDivider: Boolean,
    private val showLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * The styled attributes are read once and recycled; the result is null when the theme sets no
     * listDivider.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offset.
        if (position == RecyclerView.NO_POSITION) return
        val first = showFirstDivider && position == 0
        // state.itemCount is the adapter's item count for this layout, not the visible child
        // count, so only the real last item matches.
        val last = position == state.itemCount - 1
        // Any orientation value other than VERTICAL takes the horizontal branch.
        if (orientation == VERTICAL) {
            outRect.top = if (first) divider.intrinsicHeight else 0
            // With 3 items and showLastDivider false, positions 0 and 1 get a bottom gap and
            // position 2 gets 0.
            outRect.bottom = if (!last || showLastDivider) divider.intrinsicHeight else 0
        } else {
            outRect.left = if (first) divider.intrinsicWidth else 0
            outRect.right = if (!last || showLastDivider) divider.intrinsicWidth else 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == VERTICAL) {
                if (showFirstDivider && position == 0) {
                    // Drawn just outside the child's top margin, in the space that outRect.top
                    // reserved.
                    val bottom = child.top - params.topMargin
                    divider.setBounds(child.left, bottom - divider.intrinsicHeight, child.right, bottom)
                    divider.draw(c)
                }
                if (position != state.itemCount - 1 || showLastDivider) {
                    // Starts below the bottom margin, in the space reserved by outRect.bottom.
                    val top = child.bottom + params.bottomMargin
                    divider.setBounds(child.left, top, child.right, top + divider.intrinsicHeight)
                    divider.draw(c)
                }
            } else {
                if (showFirstDivider && position == 0) {
                    // The horizontal case mirrors the vertical one, using the left margin and the
                    // intrinsic width.
                    val right = child.left - params.leftMargin
                    divider.setBounds(right - divider.intrinsicWidth, child.top, right, child.bottom)
                    divider.draw(c)
                }
                if (position != state.itemCount - 1 || showLastDivider) {
                    val left = child.right + params.rightMargin
                    divider.setBounds(left, child.top, left + divider.intrinsicWidth, child.bottom)
                    divider.draw(c)
                }
            }
        }
    }

    companion object {
        /**
         * These match the orientation values of RecyclerView's LinearLayoutManager, 0 for
         * horizontal and 1 for vertical.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
