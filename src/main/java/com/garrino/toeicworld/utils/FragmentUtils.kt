package com.garrino.toeicworld.utils

import android.app.Activity
import android.os.Build
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.GeneralConditionFragment
import com.google.android.material.snackbar.Snackbar

/**
 * Replaces the content of R.id.fragmentContainer and puts the change on the back stack under tag,
 * so back returns to the previous screen.
 */
fun FragmentActivity.displayFragment(tag: String, fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .replace(R.id.fragmentContainer, fragment, tag)
        .addToBackStack(tag)
        .commit()
}

@JvmName("displayFragmentOf")
fun displayFragment(activity: FragmentActivity, tag: String, fragment: Fragment) = activity.displayFragment(tag, fragment)

/**
 * The fragment shown in R.id.fragmentContainer, or null when there is none.
 */
fun FragmentActivity.getOldFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

@JvmName("getOldFragmentOf")
fun getOldFragment(activity: FragmentActivity): Fragment? = activity.getOldFragment()

/**
 * Dismisses the dialog that fragment showed in its child fragment manager under tag, if any.
 */
fun dismissDialog(fragment: Fragment, tag: String) {
    (fragment.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
}

fun displayCGUFragment(fragment: Fragment) {
    fragment.activity?.displayFragment(GeneralConditionFragment.TAG, GeneralConditionFragment.newInstance(GeneralConditionFragment.Type.CGU))
}

fun displayCGVFragment(fragment: Fragment) {
    fragment.activity?.displayFragment(GeneralConditionFragment.TAG, GeneralConditionFragment.newInstance(GeneralConditionFragment.Type.CGV))
}

fun displaySnackbarMessage(activity: Activity, message: String) {
    Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
}

fun updateColorStatusBar(fragment: Fragment, @ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        fragment.activity?.window?.statusBarColor = color
    }
}
