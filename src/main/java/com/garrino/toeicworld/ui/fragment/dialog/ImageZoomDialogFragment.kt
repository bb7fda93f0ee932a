/*
 * Shows one media item, identified by an id taken from the fragment arguments, in a zoomable
 * PhotoView inside a borderless dialog with a close button. newInstance puts the id into the
 * arguments, and onViewCreated starts the load through loadMediaZoom under TAG. onDestroy cancels
 * requests under that same tag. onStart sizes the window from the display size.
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
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.utils.cancelMedia
import com.garrino.toeicworld.utils.loadMediaZoom
import com.github.chrisbanes.photoview.PhotoView

class ImageZoomDialogFragment : BaseDialogFragment() {

    /**
     * Read lazily on first use; the !! requires the arguments to carry this key, as newInstance
     * ensures.
     */
    private val okulusId by lazy { requireArguments().getString(EXTRA_OKULUS_ID)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_dialog_image_zoom, container)

        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty id skips loading, leaving the PhotoView blank while the close button still
        // works.
        if (!TextUtils.isEmpty(okulusId)) {
            val image = requireView().findViewById<PhotoView>(R.id.imageZoom)
            // Passing TAG ties this request to the cancelMedia(TAG) call in onDestroy.
            loadMediaZoom(okulusId, image, TAG)
        }

        val close = requireView().findViewById<ImageView>(R.id.close)
        close.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog!!
        val window = dialog.window
        if (window != null) {
            val screenSize = Point()
            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            defaultDisplay.getSize(screenSize)
            // For a 1080x1920 display this gives 1026x1536, i.e. 95% of the width and 80% of the
            // height.
            dialog.window?.setLayout((screenSize.x * 0.95).toInt(), (screenSize.y * 0.8).toInt())
        }

    }

    override fun onDestroy() {
        // Cancels pending loads for this tag before the fragment is destroyed.
        cancelMedia(TAG)
        super.onDestroy()
    }

    companion object {

        const val TAG = "ImageZoomDialogFragment"

        private const val EXTRA_OKULUS_ID = "EXTRA_OKULUS_ID"

        fun newInstance(okulusId: String): ImageZoomDialogFragment {
            val args = Bundle()
            args.putString(EXTRA_OKULUS_ID, okulusId)
            val fragment = ImageZoomDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
