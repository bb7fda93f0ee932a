/*
 * Animates ViewPager2 pages: within one page of the center they shrink toward MIN_SCALE and fade
 * toward MIN_ALPHA, and beyond one page they are fully transparent.
 */
package com.garrino.toeicworld.transformers

import android.view.View

import androidx.viewpager2.widget.ViewPager2

private const val MIN_SCALE = 0.85f

private const val MIN_ALPHA = 0.5f

class ZoomOutPageTransformer : ViewPager2.PageTransformer {
  override fun transformPage(view: View, position: Float) {
    val pageWidth = view.width
    val pageHeight = view.height
    if (position < -1) {
      view.alpha = 0f
    } else if (position <= 1) {
      // Scale falls linearly and stops at 0.85; position 0.1 gives scale 0.9 and alpha about 0.67,
      // and position 0.5 gives scale 0.85 and alpha 0.5.
      val scaleFactor = MIN_SCALE.coerceAtLeast(1 - Math.abs(position))
      val vertMargin = pageHeight * (1 - scaleFactor) / 2
      val horzMargin = pageWidth * (1 - scaleFactor) / 2
      // Offsets the page by its horizontal margin less half its vertical margin, in the direction
      // opposite to the side it sits on.
      if (position < 0) {
        view.translationX = horzMargin - vertMargin / 2
      } else {
        view.translationX = -horzMargin + vertMargin / 2
      }

// Scale the page down (between MIN_SCALE and 1)
      view.scaleX = scaleFactor
      view.scaleY = scaleFactor

// Fade the page relative to its size.
      view.alpha = (MIN_ALPHA +
          (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)))
    } else { // (1,+Infinity]
      view.alpha = 0f
    }
  }
}
