/*
 * Shows the settings screen. It reports the size of downloaded media and deletes that media after
 * a yes/no alert. It can also delete the database file and restart through LoadingActivity, open a
 * store link, or show the about screen. Sizing and deletion run as RxJava Singles on the io
 * scheduler and deliver on the main thread. Each subscription joins one CompositeDisposable, which
 * is cleared in onStop. Deletion flows from the alert to onClickAlert, then to clean, which shows
 * a wait dialog, deletes, refreshes the size and dismisses the dialog.
 */
package com.garrino.toeicworld.ui.fragment.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garrino.asset.manager.AssetManager
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.ui.activity.LoadingActivity
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.WaitDialogFragment
import com.garrino.toeicworld.utils.displayFragment
import com.garrino.toeicworld.utils.getDataBase
import com.garrino.toeicworld.utils.log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

private const val TAG = "SettingsFragment"
/**
 * Request code passed to the alert and matched in onClickAlert to recognise the delete-media
 * confirmation.
 */
private const val REQUEST_DIALOG_DELETE_MEDIA = 2

/**
 * Fragment displaying Settings of the application
 */
class SettingsFragment : BaseFragment(), AlertDialogFragment.AlertListener {

    //region PROPERTIES
    private val compositeDisposable = CompositeDisposable()
    //endregion

    //region LIFE CYCLE
    override fun onResume() {
        super.onResume()
        // Analytics is logged only while attached to a context.
        context?.also { app ->
            AnalyticsEngine.getInstance(app).logScreen(AnalyticsEngine.SCREEN_ACCOUNT_TAB_SETTINGS)
        }
        // A deletion cleared at stop left its wait dialog: it starts again under a new one.
        if (childFragmentManager.findFragmentByTag(WaitDialogFragment.TAG) != null) {
            dismissDialog(WaitDialogFragment.TAG)
            clean()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the size description as soon as the view exists.
        sizeMedias()
        view.findViewById<LinearLayout>(R.id.itemClean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDeleteMedia()
            }
        })

        view.findViewById<LinearLayout>(R.id.itemCleanDatabase).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // getDataBase yields a database name, and getDatabasePath turns it into the file
                // that is deleted.
                if (context != null && activity != null) {
                    getDataBase(requireContext()).run {
                        requireContext().getDatabasePath(this).delete()

                        Intent(context, LoadingActivity::class.java).apply {
                            // With CLEAR_TOP and SINGLE_TOP, an existing LoadingActivity in the
                            // task is brought forward and the activities above it are removed.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(this)
                        }

                        // The current activity is finished so the user does not return to a screen
                        // built on the deleted database.
                        requireActivity().finish()
                    }
                }
            }
        })

        view.findViewById<LinearLayout>(R.id.itemOurApps).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goToPlayStore()
            }
        })

        view.findViewById<LinearLayout>(R.id.itemAbout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                displayAboutFragment()
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The size is refreshed only when the pager reports visibility and the fragment is
        // actually shown.
        if (isVisibleToUser && isVisible) {
            sizeMedias()
        }
    }

    override fun onStop() {
        super.onStop()
        // clear disposes pending size and delete work, so no callback touches the view after stop.
        // The container stays usable, so sizeMedias and a deletion (onResume) can subscribe again.
        compositeDisposable.clear()
    }
    //endregion

    //region PRIVATE
    private fun sizeMedias() {
        AssetManager.sizeMedias()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Long> {
                override fun onSuccess(size: Long) {
                    // A result arriving while detached is dropped; requireView would throw without
                    // a view.
                    if (context != null) {
                        val textToFormat = getString(R.string.settings_clean_desc)
                        // The settings_clean_desc format receives the byte count in human-readable
                        // form.
                        val sizeMedias = String.format(textToFormat, AssetManager.humanReadableByteCount(size))
                        requireView().findViewById<TextView>(R.id.cleanDescription).text = sizeMedias
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    // On failure the description keeps its previous text.
                    log(TAG, e)
                }
            })
    }

    /**
     * A dialog is dismissed only while this fragment is visible; otherwise it stays in place,
     * which onResume relies on to detect an interrupted deletion.
     */
    private fun dismissDialog(tag: String) {
        childFragmentManager.findFragmentByTag(tag)?.also {
            if (it is DialogFragment && isVisible) {
                it.dismiss()
            }
        }
    }

    private fun clean() {
        // If canTransitionFragment blocks the wait dialog, deletion still runs without one.
        createWaitDialog(getString(R.string.settings_delete_files))
        AssetManager.deleteMedias()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSuccess(deleted: Boolean) {
                    // The boolean result is ignored; the size is re-read either way so the
                    // description reflects what remains.
                    sizeMedias()
                    dismissDialog(WaitDialogFragment.TAG)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    log(TAG, e)
                    // The wait dialog is closed on failure too, so it never stays up after an
                    // error.
                    dismissDialog(WaitDialogFragment.TAG)
                }
            })
    }

    private fun goToPlayStore() {
        // Opens the store URL from resources through any app that handles ACTION_VIEW.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.garrino_play_store_url))))
    }

    private fun displayAboutFragment() {
        activity?.run {
            // Reuses an instance already held by the activity's fragment manager rather than
            // stacking a second one.
            val fragment = supportFragmentManager.findFragmentByTag(AboutGarrinoFragment.TAG)
                ?: AboutGarrinoFragment.newInstance()
            displayFragment(this, AboutGarrinoFragment.TAG, fragment)
        }
    }
    //endregion

    //region ALERT DIALOG
    private fun alertDeleteMedia() {
        // The alert is shown only when the base class's canTransitionFragment allows a fragment
        // transaction.
        if (canTransitionFragment) {
            AlertDialogFragment
                .newInstance(REQUEST_DIALOG_DELETE_MEDIA,
                    getString(R.string.settings_confirm_delete_media),
                    getString(android.R.string.yes),
                    getString(android.R.string.no))
                .show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    override fun onClickAlert(target: Int, result: Int) {
        // Dismiss Dialog
        dismissDialog(AlertDialogFragment.TAG)

        // Results for other request codes only close the dialog.
        if (target == REQUEST_DIALOG_DELETE_MEDIA) {
            // Only RESULT_POSITIVE starts deletion; any other result just closes the alert.
            if (result == AlertDialogFragment.RESULT_POSITIVE) {
                clean()
            }
        }
    }
    //endregion

    //region WAIT DIALOG
    private fun createWaitDialog(value: String) {
        if (canTransitionFragment) {
            val waitDialogFragment = WaitDialogFragment.newInstance(value)
            waitDialogFragment.show(childFragmentManager, WaitDialogFragment.TAG)
        }
    }
    //endregion

    companion object {

        /**
         * Create a new instance of SettingsFragment
         *
         * @return the SettingsFragment New Instance
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
