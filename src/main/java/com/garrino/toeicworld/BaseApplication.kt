/*
 * Base application that, when created, installs the security provider, initialises the asset
 * manager, sets up OneSignal push on an io thread, starts loading the learning database
 * asynchronously and registers a notification channel. Repositories are lazy properties built on
 * first access, and the learning-content ones first call LearningManager.init synchronously,
 * independent of the asynchronous startup load. Activity lifecycle callbacks keep a weak reference
 * to the most recently created or resumed activity, which billing reads through getTopActivity.
 * Subclasses supply the report API URL and the database state.
 */
package com.garrino.toeicworld

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.AssetConfig
import com.garrino.asset.manager.internal.model.State
import com.garrino.learning.core.config.LearningConfig
import com.garrino.learning.core.config.LearningManager
import com.garrino.learning.core.database.DatabaseConfig
import com.garrino.reportmanager.ReportManager
import com.garrino.toeicworld.data.repository.BillingDataRepository
import com.garrino.toeicworld.data.repository.CategoryDataRepository
import com.garrino.toeicworld.data.repository.GeneralConditionDataRepository
import com.garrino.toeicworld.data.repository.LessonDataRepository
import com.garrino.toeicworld.data.repository.QuestionDataRepository
import com.garrino.toeicworld.data.repository.QuizDataRepository
import com.garrino.toeicworld.data.repository.RemoteMessageDataRepository
import com.garrino.toeicworld.data.repository.ReportDataRepository
import com.garrino.toeicworld.data.repository.UpdateAppDataRepository
import com.garrino.toeicworld.data.repository.UserDataRepository
import com.garrino.toeicworld.domain.billing.repository.BillingRepository
import com.garrino.toeicworld.domain.category.repository.CategoryRepository
import com.garrino.toeicworld.domain.generalcondition.repository.GeneralConditionRepository
import com.garrino.toeicworld.domain.lesson.repository.LessonRepository
import com.garrino.toeicworld.domain.question.repository.QuestionRepository
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import com.garrino.toeicworld.domain.remoteMessage.RemoteMessageRepository
import com.garrino.toeicworld.domain.report.repository.ReportRepository
import com.garrino.toeicworld.domain.updateapp.repository.UpdateAppRepository
import com.garrino.toeicworld.domain.user.repository.UserRepository
import com.garrino.toeicworld.utils.DeepLinkHelper
import com.garrino.toeicworld.utils.getDataBase
import com.garrino.toeicworld.utils.log
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.onesignal.OneSignal
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference

private const val TAG = "BaseApplication"

abstract class BaseApplication : MultiDexApplication() {

    /**
     * Weak, so holding it does not stop a finished activity from being garbage-collected; it is
     * null until the first activity is created and is reset when that activity is destroyed.
     */
    private var topActivity: WeakReference<Activity>? = null

    /**
     * Read only when reportRepository is first built, not during construction.
     */
    protected abstract val reportManagerApiUrl: ReportManager.ApiUrl

    protected abstract fun initDataBaseState(): State

    /**
     * Lazy, so the abstract initDataBaseState is not called while the base class is still being
     * constructed; it is evaluated once, on the first read.
     */
    val stateDataBase: State by lazy {
        initDataBaseState()
    }

    /**
     * Each learning-backed repository runs LearningManager.init synchronously on the calling
     * thread before it is constructed, so the first access can block on database setup. Category,
     * quiz, question and lesson repeat the same init with the same config.
     */
    val userRepository: UserRepository by lazy<UserRepository> {
        LearningManager.init(
            getLearningConfig(
                getDataBase(
                    applicationContext
                )
            )
        )
        UserDataRepository(applicationContext)
    }

    val categoryRepository: CategoryRepository by lazy {
        LearningManager.init(
            getLearningConfig(
                getDataBase(
                    applicationContext
                )
            )
        )
        CategoryDataRepository(
            applicationContext
        )
    }

    val quizRepository: QuizRepository by lazy {
        LearningManager.init(
            getLearningConfig(
                getDataBase(
                    applicationContext
                )
            )
        )
        QuizDataRepository(
            applicationContext
        )
    }

    val questionRepository: QuestionRepository  by lazy {
        LearningManager.init(
            getLearningConfig(
                getDataBase(
                    applicationContext
                )
            )
        )
        QuestionDataRepository()
    }

    val lessonRepository: LessonRepository  by lazy {
        LearningManager.init(
            getLearningConfig(
                getDataBase(
                    applicationContext
                )
            )
        )
        LessonDataRepository()
    }

    /**
     * Gets getTopActivity as a function rather than an activity, so each call sees whichever
     * activity is current at that moment.
     */
    val billingRepository: BillingRepository  by lazy {
        BillingDataRepository(
            applicationContext,
            this::getTopActivity
        )
    }

    val generalConditionRepository : GeneralConditionRepository by lazy {
        GeneralConditionDataRepository(applicationContext)
    }

    /**
     * Built once, with the URL the subclass supplies.
     */
    val reportRepository : ReportRepository by lazy {
        ReportDataRepository(
            ReportManager(
                reportManagerApiUrl,
                false
            )
        )
    }

    val remoteMessageRepository : RemoteMessageRepository by lazy {
        RemoteMessageDataRepository(
            applicationContext
        )
    }

    val updateAppRepository : UpdateAppRepository by lazy {
        UpdateAppDataRepository(
            applicationContext
        )
    }

    /**
     * Reading this forces userRepository, and with it LearningManager.init, to run first; the id
     * is then kept for the life of the process.
     */
    val userToeicId by lazy {
        userRepository.getId()
    }


    override fun onCreate() {
        super.onCreate()

        // Security
        try {
            // Updates the platform security provider through Google Play services; both failure
            // types are only logged and startup carries on.
            ProviderInstaller.installIfNeeded(applicationContext)
        } catch (e : GooglePlayServicesRepairableException) {
            log(TAG,"GooglePlayServicesRepairableException ",e)
        } catch (e : GooglePlayServicesNotAvailableException) {
            log(TAG,"GooglePlayServicesNotAvailableException ",e)
        }

        AssetManager.init(AssetConfig.Builder(this).build())

        // OneSignal setup runs on an io thread, off the main thread.
        Schedulers.io().scheduleDirect {
            OneSignal.startInit(applicationContext)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .setNotificationOpenedHandler(
                            DeepLinkHelper(
                                    applicationContext
                            )
                    )
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init()
            OneSignal.sendTag("Build", "release")
        }

        // Because of subscribeOn, getDataBase runs on the main thread. Its name is passed to
        // initLearningManager, and because of observeOn the result is logged on an io thread.
        // Errors from either step only reach the log, and the returned disposable is not kept.
        Single.create<String> { emitter ->
            emitter.onSuccess(
                getDataBase(
                    applicationContext
                )
            )
        }.flatMap { database ->
            initLearningManager(database)
        }.observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: Boolean) {
                        log(TAG,"Loading database $t")
                    }

                    override fun onError(e: Throwable) {
                        log(TAG,"Loading database error ", e)
                    }
                })

        initNotificationChannel()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Creation and resume both overwrite the reference, so the latest activity wins;
                // when activity A creates B, B is held after B's onCreate.
                topActivity = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                // Clears only when the destroyed activity is the one being held, so destroying a
                // background activity leaves the current reference in place.
                if (topActivity?.get() == activity) {
                    topActivity = null
                }
            }

        })
    }

    /**
     * An empty name returns false at once without touching LearningManager; otherwise the call
     * goes to LearningManager.initAsync. The lock covers only building the Single, not the
     * asynchronous work it later performs.
     */
    @Synchronized
    fun initLearningManager(databaseName: String): Single<Boolean> {
        return if (TextUtils.isEmpty(databaseName)) {
            Single.just(false)
        } else {
            LearningManager.initAsync(getLearningConfig(databaseName))
        }
    }

    /**
     * Shared by the lazy repository inits and initLearningManager, so both paths build their
     * config the same way from a database name.
     */
    private fun getLearningConfig(databaseName: String): LearningConfig {
        return LearningConfig.Builder(
                applicationContext,
                DatabaseConfig(
                        databaseName,
                        1
                )
        ).build()
    }

    //region NotificationChannel

    private fun initNotificationChannel() {

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notifications are routed to this channel by the id string resource, so the id has to
            // match wherever notifications are posted.
            val channelId = getString(R.string.notification_channel_id)
            val channelName = getString(R.string.notification_channel_name)
            val channelDescription = getString(R.string.notification_channel_description)

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDescription
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)
            channel.enableVibration(true)


            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(channel)

        }
    }
    //endregion NotificationChannel

    internal fun getTopActivity() : Activity? {
       // Null when no activity has been created yet, or when the held one was destroyed or
       // collected.
       return topActivity?.get()
    }
}
