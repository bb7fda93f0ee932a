/*
 * Shows one zoomable image, loaded for okulusId by loadMediaZoom into a PhotoView. The load is
 * tagged with TAG, and onDestroy passes the same tag to cancelMedia so requests still pending
 * under it are cancelled.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.utils.cancelMedia
import com.garrino.toeicworld.utils.loadMediaZoom
import com.github.chrisbanes.photoview.PhotoView

private const val EXTRA_OKULUS_ID = "EXTRA_OKULUS_ID"

class ArticleFragment : BaseDialogFragment() {

    private val okulusId : String by lazy { requireArguments().getString(EXTRA_OKULUS_ID)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the view is returned unattached for the fragment machinery to
        // place.
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty okulusId skips the load and leaves the PhotoView as the layout defines it.
        if (!TextUtils.isEmpty(okulusId)) {
            loadMediaZoom(okulusId, requireView().findViewById<PhotoView>(R.id.articleZoom), TAG)
        }
    }

    override fun onDestroy() {
        // Cancels by the same TAG used in loadMediaZoom, before the base class finishes destroying
        // the fragment.
        cancelMedia(TAG)
        super.onDestroy()
    }

    companion object {
        const val TAG = "ArticleFragment"
        fun newInstance(okulusId: String): ArticleFragment {
            val args = Bundle().apply {
                putString(EXTRA_OKULUS_ID, okulusId)
            }
            return ArticleFragment().apply {
                arguments = args
            }
        }
    }
}
