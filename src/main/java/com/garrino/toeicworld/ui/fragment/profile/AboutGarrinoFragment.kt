/*
 * Shows a team screen with a bundled team photo, a description and a toolbar that acts as the
 * activity's action bar with a back arrow. An app bar offset listener turns each scroll position
 * into an alpha factor, which decides the collapsing toolbar's title and the transparency of its
 * collapsed title. A flag set through the TransitionAnimator methods decides whether
 * onCreateAnimation returns a zero-length animation or the default one.
 */
package com.garrino.toeicworld.ui.fragment.profile

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.TransitionAnimator
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fragment display Team
 */
class AboutGarrinoFragment : BaseFragment(), TransitionAnimator {

    //region PROPERTIES
    private var disableTransitionAnimations = false
    //endregion

    //region OVERRIDE
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_garrino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fit scales the image to the ImageView's measured bounds and centerCrop fills them,
        // cropping overflow.
        Picasso.get()
            .load(R.drawable.garrino_team)
            .fit()
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id.garrino_team))

        requireView().findViewById<TextView>(R.id.aboutDescMain).text = getText(R.string.about_garrino_desc_main)
        (activity as AppCompatActivity).run {
            // The cast above requires the host to be an AppCompatActivity; any other host throws
            // ClassCastException here.
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        }

        requireView().findViewById<Toolbar>(R.id.toolbar)?.run {
            setNavigationIcon(R.drawable.ic_arrow)
            setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Back navigation is delegated to the activity, so it pops or finishes just as
                    // the system back key would.
                    requireActivity().onBackPressed()
                }
            })
        }

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).run {
            addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // The factor is 1 when fully expanded (offset 0) and 0 when fully collapsed;
                    // range 300 and offset -240 give 60/300 = 0.2. A zero scroll range is treated
                    // as collapsed, which also avoids dividing by zero.
                    val alphaFactor = if (appBarLayout.totalScrollRange == 0) {
                        0f
                    } else {
                        (appBarLayout.totalScrollRange - abs(verticalOffset)).toFloat() / (appBarLayout.totalScrollRange.toFloat())
                    }
                    // The collapsing toolbar is looked up again on every offset callback.
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).run {

                        //Set title color according to collapse state
                        if (alphaFactor < 0.15) {
                            // The title is set only below 0.15, so it appears just as the bar
                            // nears full collapse.
                            title = getString(R.string.about_title)
                        } else {
                            title = ""
                        }
                        // Alpha is 255 * (1 - 5 * factor), rounded: factor 0 gives 255 and factor
                        // 0.1 gives 128, so the title fades in over the last part of the collapse.
                        setCollapsedTitleTextColor(Color.argb(
                            (Color.alpha(Color.WHITE) * (1 - (alphaFactor * 5))).roundToInt(),
                            Color.red(Color.WHITE),
                            Color.green(Color.WHITE),
                            Color.blue(Color.WHITE)
                        ))
                        // The expanded title is kept invisible, so the title shows only in the
                        // collapsed state.
                        setExpandedTitleColor(Color.TRANSPARENT)
                    }
                }
            })
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (disableTransitionAnimations) {
            // An anonymous Animation with zero duration replaces the transition, so the fragment
            // appears or leaves at once.
            val nop = object : Animation() {}
            nop.duration = 0
            nop
        } else {
            // With animations enabled, the base class picks the animation from nextAnim.
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }
    //endregion

    //region TRANSITION ANIMATION
    override fun enableTransitionAnimation() {
        disableTransitionAnimations = false
    }

    override fun disableTransitionAnimation() {
        // Takes effect the next time the fragment manager asks onCreateAnimation for a transition.
        disableTransitionAnimations = true
    }
    //endregion

    companion object {

        /**
         * SettingsFragment uses this tag to find an existing instance in the activity's fragment
         * manager before creating one.
         */
        const val TAG = "AboutGarrinoFragment"

        /**
         * Create a new instance of AboutGarrinoFragment
         *
         * @return the AboutGarrinoFragment New Instance
         */
        fun newInstance(): AboutGarrinoFragment {
            return AboutGarrinoFragment()
        }
    }
}
