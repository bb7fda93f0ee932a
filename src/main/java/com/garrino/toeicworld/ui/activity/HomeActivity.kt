/*
 * Hosts the bottom-navigation tabs. Every tab choice, intent extra, shortcut or two-pane back
 * press becomes a Navigation, and displayFragmentFromNavigation turns that Navigation into a
 * fragment in R.id.fragmentContainer. The intent is read in onCreate and again on each new intent:
 * a one-use NAVIGATION extra wins over a shortcut, and a fresh start defaults to the revision tab
 * and loads an ad. Closing the ad triggers the rating check and the remote message request, whose
 * result comes back through RemoteMessageView as an alert dialog. The presenter and ad engine are
 * created lazily and released in onDestroy.
 */
package com.garrino.toeicworld.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.remoteMessage.GetRemoteMessage
import com.garrino.toeicworld.domain.remoteMessage.RemoteMessage
import com.garrino.toeicworld.engine.AdEngine
import com.garrino.toeicworld.engine.OnAdListener
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.Navigation.NavigationBuilder
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.model.TransitionAnimator
import com.garrino.toeicworld.presenter.RemoteMessagePresenter
import com.garrino.toeicworld.ui.fragment.PremiumFragment
import com.garrino.toeicworld.ui.fragment.ProfileFragment
import com.garrino.toeicworld.ui.fragment.QuizListFragment
import com.garrino.toeicworld.ui.fragment.RevisionFragment
import com.garrino.toeicworld.ui.fragment.StartToeicFragment
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.RatingDialogFragment
import com.garrino.toeicworld.utils.DeepLinkHelper
import com.garrino.toeicworld.utils.getApp
import com.garrino.toeicworld.utils.getOldFragment
import com.garrino.toeicworld.utils.getRatingDisplayHome
import com.garrino.toeicworld.utils.resetRatingNbStart
import com.garrino.toeicworld.view.RemoteMessageView
import com.google.android.material.bottomnavigation.BottomNavigationView

private const val STATE_HAS_TWO_PANES: String = "SAVE_HAS_TWO_PANE"

private const val NAVIGATION: String = "NAVIGATION"

/**
 * Request code given to the remote-message alert dialog.
 */
private const val REQUEST_REMOTE_MESSAGE: Int = 4784

class HomeActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, OnAdListener,
  RemoteMessageView,
  AlertDialogFragment.AlertListener {

  /**
   * The last Navigation shown, replaced on each displayFragmentFromNavigation call.
   */
  private var navigation: Navigation? = null

  // region Controllers
  private val hasTwoPanes by lazy { resources.getBoolean(R.bool.has_two_panes) }
  /**
   * This activity is passed both as the context and as the OnAdListener that receives onCloseAd.
   */
  private val adEngine by lazy { AdEngine(this, this) }
  private val remoteMessagePresenter by lazy {
    RemoteMessagePresenter(GetRemoteMessage(getApp().remoteMessageRepository))
  }
  // endregion

  companion object {

    /**
     * Carries no extras, so displayFragment falls through to the shortcut or the fresh-start
     * default.
     */
    fun buildIntent(context: Context): Intent =
      Intent(context, HomeActivity::class.java)

    /**
     * FLAG_ACTIVITY_NEW_TASK allows these intents to be started from a context that is not an
     * activity.
     */
    fun buildIntent(context: Context, navigation: Navigation) =
      Intent(context, HomeActivity::class.java)
        .apply {
          putExtra(NAVIGATION, navigation)
          flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

    fun buildIntentPremium(context: Context): Intent =
      Intent(context, HomeActivity::class.java).apply {
        putExtra(NAVIGATION, NavigationBuilder().setTabId(R.id.action_premium).build())
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }

    /**
     * Sets only an action id; displayFragment handles it by showing the rating dialog over the
     * revision tab.
     */
    fun buildIntentRating(context: Context): Intent =
      Intent(context, HomeActivity::class.java).apply {
        putExtra(NAVIGATION, NavigationBuilder().setActionId(R.id.action_rating).build())
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_home)
    remoteMessagePresenter.initialize(this)
    findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(this)
    // A non-null savedInstanceState stops the default tab from replacing restored fragments when
    // the intent carries nothing.
    displayFragment(intent, savedInstanceState)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // A null intent leaves the current screen unchanged.
    if (intent != null) {
      displayFragment(intent, null)
    }
  }

  override fun onStop() {
    super.onStop()
    adEngine.onStop()
  }

  override fun onDestroy() {
    remoteMessagePresenter.onDestroy()
    adEngine.onDestroy()
    super.onDestroy()
  }

  private fun displayFragment(intent: Intent, savedInstanceState: Bundle?) {
    // The shortcut is read before intent.action is cleared, so a later pass over this same intent
    // does not apply it again.
    val navigationShortCut = DeepLinkHelper.getNavigationShortCut(intent)
    intent.action = null
    // The order of the branches sets priority: the NAVIGATION extra first, then a shortcut, then
    // the default only on a fresh start. A restored activity with neither does nothing here.
    when {
      intent.extras?.getParcelable<Navigation>(NAVIGATION) != null -> {
        val navigation = intent.extras?.getParcelable<Navigation>(NAVIGATION)!!
        // Used once, like the shortcut's action, so a recreated Home keeps its saved screens.
        intent.removeExtra(NAVIGATION)
        // A rating request has no tab of its own, so the dialog opens over the revision tab.
        if (navigation.actionId == R.id.action_rating) {
          displayRating()
          displayFragmentFromNavigation(NavigationBuilder().setTabId(R.id.action_revision).build())
        } else {
          displayFragmentFromNavigation(navigation)
        }
      }
      navigationShortCut != null -> displayFragmentFromNavigation(navigationShortCut)
      savedInstanceState == null -> {
        // The ad is loaded only on a fresh start, not on restore, shortcut or extra.
        adEngine.loadAd()
        displayFragmentFromNavigation(NavigationBuilder().setTabId(R.id.action_revision).build())
      }
    }

  }

  /**
   * On two-pane layouts, back from a quiz list returns to the revision tab instead of leaving the
   * screen; every other case uses the default back handling.
   */
  override fun onBackPressed() {
    if (hasTwoPanes) {
      if (getOldFragment() is QuizListFragment) {
        displayFragmentFromNavigation(NavigationBuilder().setTabId(R.id.action_revision).build())
      } else {
        super.onBackPressed()
      }
    } else {
      super.onBackPressed()
    }
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    displayFragmentFromNavigation(NavigationBuilder().setTabId(item.itemId).build())
    // Returning true tells the bottom bar to show the item as selected.
    return true
  }

  private fun displayFragmentFromNavigation(navigation: Navigation) {
    this.navigation = navigation
    // Also syncs the bar when navigation comes from an intent; an unknown tab id finds no item, so
    // nothing is checked.
    findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(navigation.tabId)?.isChecked = true
    val fragment: Fragment = when (navigation.tabId) {
      R.id.action_toeic -> {
        // The toeic, profile and premium fragments each receive the view of their own bottom-bar
        // item.
        StartToeicFragment.newInstance(
          findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById<View>(R.id.action_toeic)
        )
      }
      R.id.action_revision -> {
        RevisionFragment.newInstance()
      }
      R.id.action_profile -> {
        ProfileFragment.newInstance(
          findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById<View>(R.id.action_profile)
        )
      }
      R.id.action_premium -> {
        PremiumFragment.newInstance(
          findViewById<BottomNavigationView>(R.id.bottomNavigationView).findViewById<View>(R.id.action_premium)
        )
      }
      else -> {
        // Any other tab id falls back to the revision screen.
        RevisionFragment.newInstance()
      }
    }
    // Transition animation is switched off on every current fragment before the back stack is
    // emptied below.
    supportFragmentManager.fragments.forEach { fragment ->
      (fragment as? TransitionAnimator)?.disableTransitionAnimation()
    }
    // The count is taken once, at the start, and each pop runs immediately, so all entries are
    // removed before the new fragment is placed.
    for (i in 0 until supportFragmentManager.backStackEntryCount) {
      supportFragmentManager.popBackStackImmediate()
    }
    // Every fragment chosen above must implement TagFragment or this cast throws. Appending
    // navigation.toString() makes the tag depend on the whole navigation, not just on the tab.
    val tag = (fragment as TagFragment).getFragmentTag() + navigation.toString()
    val fragmentByTag = supportFragmentManager.findFragmentByTag(tag)
    // While paused, nothing is committed, so that navigation is dropped even though the bar item
    // was already checked.
    if (canTransitionFragment) {
      // A new or hidden fragment replaces the container's content; a visible fragment with the
      // same tag is kept and gets the navigation through newNavigation.
      if (fragmentByTag == null || !fragmentByTag.isVisible) {
        supportFragmentManager.beginTransaction()
          .replace(R.id.fragmentContainer, fragment, tag)
          .commit()

      } else if (fragmentByTag.isVisible) {
        (fragmentByTag as TagFragment).newNavigation(navigation)
      }
    }
  }

  /**
   * The rating and the remote message are handled only once the ad has closed.
   */
  override fun onCloseAd() {
    checkRating()
    remoteMessagePresenter.getRemoteMessage()
  }

  private fun checkRating() {
    if (getRatingDisplayHome()) {
      displayRating()
    }
  }

  private fun displayRating() {
    RatingDialogFragment.newInstance()
      .show(supportFragmentManager, RatingDialogFragment.TAG)
    // Reset on each display, whether it came from the ad close or from a rating intent.
    resetRatingNbStart()
  }

  override fun displayRemoteMessage(message: RemoteMessage) {
    AlertDialogFragment.newInstance(
      REQUEST_REMOTE_MESSAGE,
      message.title,
      message.message,
      getString(android.R.string.ok),
      null
    ).show(supportFragmentManager, AlertDialogFragment.TAG)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean(STATE_HAS_TWO_PANES, hasTwoPanes)
    super.onSaveInstanceState(outState)
  }

  /**
   * Dismisses whichever dialog holds AlertDialogFragment.TAG, whatever target or result is passed.
   */
  override fun onClickAlert(target: Int, result: Int) {
    (supportFragmentManager.findFragmentByTag(AlertDialogFragment.TAG) as? DialogFragment)?.dismiss()
  }
}
