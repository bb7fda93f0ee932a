/*
 * Gates app start-up: it first compares the store's build number with the installed one and blocks
 * with an update dialog when the store is newer, otherwise it gets the learning database and opens
 * Home. The database is downloaded when online. If that fails or the device is offline, the
 * database name stored earlier is reused, and only when none is stored is an error with a reload
 * button shown. Every Rx subscription goes into one shared CompositeDisposable that onDestroy
 * clears.
 */
package com.garrino.toeicworld.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garrino.asset.manager.AssetManager
import com.garrino.toeicworld.BuildConfig
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.utils.TOEIC_ID
import com.garrino.toeicworld.domain.updateapp.UpdateApp
import com.garrino.toeicworld.domain.updateapp.interactor.GetUpdateApp
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.utils.addRatingNbStart
import com.garrino.toeicworld.utils.getApp
import com.garrino.toeicworld.utils.getDataBase
import com.garrino.toeicworld.utils.isOnline
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.setDataBase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LoadingActivity : BaseActivity(), AlertDialogFragment.AlertListener {
    /**
     * Holds the subscriptions of the update check, the download and the database initialisation,
     * so onDestroy can dispose them all in one call.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {
        private val TAG = LoadingActivity::class.java.simpleName
        // Passed to the dialog and matched in onClickAlert to tell the update prompt's answer
        // apart from other alerts.
        private const val REQUEST_UPDATE_APP_DIALOG = 5678

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        // Each start of the app counts towards the rating prompt on Home.
        addRatingNbStart(this)
        // Error text and reload button start hidden; only displayError reveals them.
        findViewById<View>(R.id.textViewError).visibility = View.GONE
        findViewById<Button>(R.id.buttonReload).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Because the check runs in onResume, it runs again whenever the screen comes back, for
        // example after the user returns from the store page.
        checkForForceUpdate()
    }

    private fun checkForForceUpdate() {
        val getUpdateApp = GetUpdateApp(this.getApp().updateAppRepository)
        getUpdateApp.buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<UpdateApp> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(updateApp: UpdateApp) {
                        // Force an update when the store build is newer than this one
                        if (updateApp.buildVersion > BuildConfig.VERSION_CODE) {
                            showUpdateAppDialog(updateApp.updateText)
                        } else {
                            openApp()
                        }
                    }

                    // A failed check does not block the user; start-up goes on as if no update
                    // were needed.
                    override fun onError(e: Throwable) {
                        log(TAG, e)
                        openApp()
                    }

                })
    }

    private fun showUpdateAppDialog(updateText: String) {
        // Blank or whitespace-only text from the server falls back to the built-in message.
        val message: String = if (updateText.isBlank()) getString(R.string.update_app_required) else updateText
        val positive = getString(R.string.update_app)
        val negative = getString(R.string.quit)
        val confirmDialog = AlertDialogFragment.newInstance(REQUEST_UPDATE_APP_DIALOG, message, positive, negative)
        // Not cancelable, so the user has to pick one of the two buttons.
        confirmDialog.isCancelable = false
        confirmDialog.show(supportFragmentManager, AlertDialogFragment.TAG)
    }

    override fun onClickAlert(target: Int, result: Int) {
        if (target == REQUEST_UPDATE_APP_DIALOG) {
            if (result == AlertDialogFragment.RESULT_POSITIVE) {
                // The activity is not finished here, so leaving the store brings the user back
                // through onResume and the check.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.apk_play_store_url,
                        "com.garrino.toeicworld"))))
            } else {
                finish()
            }
        }
    }

    /**
     * The reload listener deletes the file of the stored database and clears the stored name
     * before downloading again, so checkLoadDatabase cannot fall back to that same file if the new
     * attempt fails.
     */
    private fun openApp() {
        findViewById<Button>(R.id.buttonReload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentDatabaseName = v.context.getDataBase()
                if (!TextUtils.isEmpty(currentDatabaseName)) {
                    v.context.getDatabasePath(currentDatabaseName).delete()
                    v.context.setDataBase("")
                }
                downloadDatabase()
            }
        })
        downloadDatabase()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun downloadDatabase() {
        // Display progressBar
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<View>(R.id.textViewError).visibility = View.GONE
        findViewById<View>(R.id.buttonReload).visibility = View.GONE

        // When offline, the download is skipped and the fallback runs straight away with the
        // network message.
        if (this.isOnline()) {

            AssetManager.downloadDatabase(TOEIC_ID, (application as ToeicApplication).stateDataBase, findViewById(R.id.progressBar))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<String> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onError(e: Throwable) {
                            log(TAG, e)
                            // A failed download still opens the app if a database from an earlier
                            // run is stored; the message is only used when none is.
                            checkLoadDatabase(getString(R.string.loading_error_download))
                        }

                        override fun onSuccess(databaseName: String) {
                            loadDatabase(databaseName)
                        }
                    })
        } else {
            checkLoadDatabase(getString(R.string.loading_error_network))
        }
    }

    /**
     * Falls back to the stored database name; an empty name means nothing usable is on the device,
     * so the error is shown instead.
     */
    private fun checkLoadDatabase(error: String) {
        val databaseName = this.getDataBase()
        if (TextUtils.isEmpty(databaseName)) {
            displayError(error)
        } else {
            loadDatabase(databaseName)
        }
    }

    private fun displayError(error: String) {
        findViewById<TextView>(R.id.textViewError).text = error
        findViewById<View>(R.id.textViewError).visibility = View.VISIBLE
        findViewById<View>(R.id.buttonReload).visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
        findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
    }

    private fun loadDatabase(databaseName: String) {
        // The name is stored before initialisation, so if initialisation fails the name stays
        // recorded and the reload button will delete that file.
        applicationContext.setDataBase(databaseName)
        (this.application as ToeicApplication).initLearningManager(databaseName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {
                    override fun onSuccess(aBoolean: Boolean) {
                        startHomeActivity()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                        // Shows the reload controls, so the user can retry after a failed
                        // initialisation.
                        displayError(getString(R.string.loading_error_download))
                    }
                })
    }

    private fun startHomeActivity() {
        startActivity(HomeActivity.buildIntent(this))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes this screen from the back stack, so Back from Home does not return to
        // loading.
        finish()
    }
}
