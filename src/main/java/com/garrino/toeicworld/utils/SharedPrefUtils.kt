/*
 * Reads and writes a handful of app settings and counters in one private SharedPreferences file: a
 * stored string, two timestamps, and the state that decides whether a rating prompt may be shown.
 * Every function opens the file afresh from the given Context, so no state is held here between
 * calls. Writes go through apply(), which updates the in-memory values at once and saves to disk
 * in the background. The rating getters chain: the quiz, Toeic and home checks each require
 * getRatingDisplay, which in turn depends on the later-counter, so raising that counter past 3 or
 * clearing the main flag makes every one of them false.
 */
package com.garrino.toeicworld.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * File name used by every function here; MODE_PRIVATE limits access to this app.
 */
private const val TOEIC_PREFERENCES = "TOEIC_PREFERENCES"

private const val DB_KEY_PREF = "KEY_DATABASE"
private const val EXPIRE_TIME_TOEIC_HALF_REAL_KEY_PREF = "KEY_EXPIRE_TIME_TOEIC_HALF_REAL"
private const val TIME_ADS_KEY_PREF = "KEY_TIME_ADS"
private const val RATING_NB_START_KEY_PREF = "KEY_RATING_NB_START"
private const val RATING_NB_LATER_KEY_PREF = "KEY_RATING_NB_LATER"
private const val RATING_DISPLAY_KEY_PREF = "KEY_RATING_DISPLAY"
private const val RATING_DISPLAY_QUIZ_KEY_PREF = "KEY_RATING_DISPLAY_QUIZ"
private const val RATING_DISPLAY_TOEIC_KEY_PREF = "KEY_RATING_DISPLAY_TOEIC"

fun setDataBase(context: Context, value: String) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putString(DB_KEY_PREF, value)
    editor.apply()
}
/**
 * A missing key yields the empty-string default, and the elvis fallback turns the platform type
 * into a non-null String.
 */
fun getDataBase(context: Context): String = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getString(DB_KEY_PREF, "") ?: ""

fun setExpireTime(context: Context, value: Long) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putLong(EXPIRE_TIME_TOEIC_HALF_REAL_KEY_PREF, value)
    editor.apply()
}
/**
 * Returns 0 when no expiry time has been stored.
 */
fun getExpireTime(context: Context): Long = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getLong(EXPIRE_TIME_TOEIC_HALF_REAL_KEY_PREF, 0)

fun setAdsCreatedAt(context: Context, value: Long) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putLong(TIME_ADS_KEY_PREF, value)
    editor.apply()
}
/**
 * Returns 0 when no time has been stored.
 */
fun getAdsCreatedAt(context: Context): Long = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getLong(TIME_ADS_KEY_PREF, 0)

fun getRatingNbLater(context: Context): Int = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getInt(RATING_NB_LATER_KEY_PREF, 0)
fun addRatingNbLater(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    // Reads the current count through getRatingNbLater before this edit is applied, so each call
    // stores the prior value plus one; the first call turns 0 into 1.
    editor.putInt(RATING_NB_LATER_KEY_PREF, getRatingNbLater(context) + 1)
    editor.apply()
}
/**
 * True only while the flag is unset or still true and the later-counter is at most 3; after four
 * addRatingNbLater calls the count is 4, so this returns false even if the flag was never cleared.
 */
fun getRatingDisplay(context: Context): Boolean = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getBoolean(RATING_DISPLAY_KEY_PREF, true) && getRatingNbLater(context) <= 3
/**
 * Only ever stores false, and nothing in this file sets the flag back to true, so once this runs
 * getRatingDisplay and every getter built on it stay false.
 */
fun setRatingDisplay(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putBoolean(RATING_DISPLAY_KEY_PREF, false)
    editor.apply()
}

/**
 * Needs both its own flag, which defaults to true, and getRatingDisplay.
 */
fun getRatingDisplayQuiz(context: Context): Boolean = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getBoolean(RATING_DISPLAY_QUIZ_KEY_PREF, true) && getRatingDisplay(context)
fun setRatingDisplayQuiz(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putBoolean(RATING_DISPLAY_QUIZ_KEY_PREF, false)
    editor.apply()
}

/**
 * Same pattern as the quiz check, with its own independent flag.
 */
fun getRatingDisplayToeic(context: Context): Boolean = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getBoolean(RATING_DISPLAY_TOEIC_KEY_PREF, true) && getRatingDisplay(context)
fun setRatingDisplayToeic(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    editor.putBoolean(RATING_DISPLAY_TOEIC_KEY_PREF, false)
    editor.apply()
}

/**
 * The home prompt waits for at least 10 recorded starts: after 9 addRatingNbStart calls this is
 * false, and after the tenth it turns true if getRatingDisplay still allows it.
 */
fun getRatingDisplayHome(context: Context): Boolean = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).getInt(RATING_NB_START_KEY_PREF, 0) >= 10 && getRatingDisplay(context)
/**
 * Stores the start count plus one; called at each start of the app (LoadingActivity).
 */
fun addRatingNbStart(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE)
    val editor = sp.edit()
    // Reads the old count from the same SharedPreferences instance; a missing key counts as 0.
    editor.putInt(RATING_NB_START_KEY_PREF, sp.getInt(RATING_NB_START_KEY_PREF, 0) + 1)
    editor.apply()
}
/**
 * Puts the start count back to 0, so the home check needs another 10 starts before it can pass
 * again.
 */
fun resetRatingNbStart(context: Context) = context.getSharedPreferences(TOEIC_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(RATING_NB_START_KEY_PREF, 0).apply()

// Receiver forms of the functions above, for callers that are themselves a Context. They are
// renamed on the JVM because each would otherwise have the same signature as its plain form.
@JvmName("setDataBaseOf")
fun Context.setDataBase(value: String) = setDataBase(this, value)
@JvmName("getDataBaseOf")
fun Context.getDataBase(): String = getDataBase(this)
@JvmName("setExpireTimeOf")
fun Context.setExpireTime(value: Long) = setExpireTime(this, value)
@JvmName("getExpireTimeOf")
fun Context.getExpireTime(): Long = getExpireTime(this)
@JvmName("getRatingDisplayQuizOf")
fun Context.getRatingDisplayQuiz(): Boolean = getRatingDisplayQuiz(this)
@JvmName("setRatingDisplayQuizOf")
fun Context.setRatingDisplayQuiz() = setRatingDisplayQuiz(this)
@JvmName("getRatingDisplayHomeOf")
fun Context.getRatingDisplayHome(): Boolean = getRatingDisplayHome(this)
@JvmName("resetRatingNbStartOf")
fun Context.resetRatingNbStart() = resetRatingNbStart(this)
