/*
 * Shows a dialog that pages through a list of strings with ArticleZoomAdapter inside a
 * ViewPagerFixed, opening at the entry equal to okulusId and keeping a page indicator in step with
 * it. Both values come from the arguments written by newInstance. onStart sizes the window
 * relative to the screen, and the close icon dismisses the dialog.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.adapter.ArticleZoomAdapter
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.ui.view.ViewPagerFixed
import com.rd.PageIndicatorView

private const val EXTRA_OKULUS_ID = "EXTRA_OKULUS_ID"
private const val EXTRA_ARTICLE_LIST = "EXTRA_ARTICLE_LIST"

class ArticleDialogFragment : BaseDialogFragment() {

    private val okulusId : String by lazy { requireArguments().getString(EXTRA_OKULUS_ID)!! }
    /**
     * Read as an ArrayList because newInstance stores it with putStringArrayList; a missing list
     * throws on first access.
     */
    private val articlesList: ArrayList<String> by lazy { requireArguments().getStringArrayList(EXTRA_ARTICLE_LIST)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_article, container)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty okulusId the pager and indicator are left unset and only the close button
        // is wired.
        if (!TextUtils.isEmpty(okulusId)) {
            requireView().findViewById<ViewPagerFixed>(R.id.viewPager).adapter = ArticleZoomAdapter(childFragmentManager, articlesList)
            requireView().findViewById<ViewPagerFixed>(R.id.viewPager).pageMargin = 20

            // indexOf gives the first matching position, or -1 when okulusId is not in the list;
            // that value goes unchanged to both the pager and the indicator.
            val selection = articlesList.indexOf(okulusId)

            requireView().findViewById<ViewPagerFixed>(R.id.viewPager).currentItem = selection
            // The count is set before the selection so the indicator knows how many dots exist
            // before marking one.
            requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = articlesList.size
            requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).selection = selection
        }

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        //size the dialog to 95% of the screen width and 80% of its height
        if (dialog!!.window != null) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val width: Int = (size.x * 0.95).toInt()
            // Example: a 1080 x 1920 screen gives a 1026 x 1536 window.
            val height: Int = (size.y * 0.8).toInt()
            dialog!!.window?.setLayout(width, height)
        }
    }

    companion object {
        const val TAG = "ArticleDialogFragment"
        fun newInstance(articlesList: List<String>, okulusId: String): ArticleDialogFragment {
            val args = Bundle().apply {
                // The list is copied into a new ArrayList because the Bundle only accepts an
                // ArrayList.
                putStringArrayList(EXTRA_ARTICLE_LIST, ArrayList(articlesList))
                putString(EXTRA_OKULUS_ID, okulusId)
            }
            return ArticleDialogFragment().apply {
                arguments = args
            }
        }
    }
}
