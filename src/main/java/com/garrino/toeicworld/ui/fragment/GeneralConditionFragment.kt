/*
 * Shows one of two general-condition texts as HTML in a WebView, chosen by a Type stored as an
 * ordinal in the arguments. On view creation it installs its own toolbar as the action bar and
 * starts GeneralConditionPresenter with the interactor for that type. The presenter then drives it
 * through the GeneralConditionView callbacks for content, errors and loading. Stop and destroy are
 * forwarded to the presenter, and the TransitionAnimator calls set a flag that makes
 * onCreateAnimation return an instant animation.
 */
package com.garrino.toeicworld.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.generalcondition.interactor.GetCGU
import com.garrino.toeicworld.domain.generalcondition.interactor.GetCGV
import com.garrino.toeicworld.presenter.GeneralConditionPresenter
import com.garrino.toeicworld.model.TransitionAnimator
import com.garrino.toeicworld.view.GeneralConditionView
import com.google.android.material.snackbar.Snackbar

private const val KEY_TYPE = "TYPE"

class GeneralConditionFragment : BaseFragment(), TransitionAnimator, GeneralConditionView {
    companion object {
        const val TAG = "GeneralConditionFragment"

        /**
         * Stores the enum's ordinal rather than the enum. For example, Type.CGU has ordinal 1, and
         * the type property later reads Type.values()[1] back, so the order of the constants in
         * Type is what links the two.
         */
        fun newInstance(type: Type): GeneralConditionFragment {
            val args = Bundle()
            args.putInt(KEY_TYPE, type.ordinal)

            val generalConditionFragment = GeneralConditionFragment()
            generalConditionFragment.arguments = args

            return generalConditionFragment
        }
    }

    /**
     * Set only through the TransitionAnimator methods and read in onCreateAnimation.
     */
    private var disableTransitionAnimations: Boolean = false

    /**
     * Resolved on first access; arguments!! throws if the fragment was created without
     * newInstance.
     */
    private val type by lazy { Type.values()[arguments!!.getInt(KEY_TYPE)] }
    private val generalConditionPresenter: GeneralConditionPresenter by lazy {
        GeneralConditionPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_general_condition, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))

        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.title_gc)
            setNavigationIcon(R.drawable.ic_arrow)
            setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        // Both branches pass the same repository; only the interactor differs, GetCGU for CGU and
        // GetCGV for every other type.
        if (type == Type.CGU) {
            generalConditionPresenter.initialize(
                this, GetCGU(
                    (activity?.application as ToeicApplication).generalConditionRepository
                )
            )
        } else {
            generalConditionPresenter.initialize(
                this, GetCGV(
                    (activity?.application as ToeicApplication).generalConditionRepository
                )
            )
        }
    }

    /**
     * When disabled, a bare Animation with a zero duration replaces the transition, so the
     * fragment appears or leaves at once; otherwise the default behaviour is kept.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (disableTransitionAnimations) {
            return object : Animation() {}.apply { duration = 0 }
        }

        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Loads the text as UTF-8 HTML with no base URL and no history URL.
     */
    override fun renderGeneralCondition(content: String) {
        requireView().findViewById<WebView>(R.id.generalCondition)
            .loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null)
    }

    /**
     * Does nothing when the fragment is detached, because the Snackbar needs the activity's
     * content view.
     */
    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(
                it.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(
                it.findViewById(android.R.id.content),
                getString(R.string.no_network_connection), Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()

        generalConditionPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        generalConditionPresenter.onDestroy()
    }

    override fun enableTransitionAnimation() {
        disableTransitionAnimations = false
    }

    override fun disableTransitionAnimation() {
        disableTransitionAnimations = true
    }

    enum class Type {
        CGV,
        CGU
    }

}
