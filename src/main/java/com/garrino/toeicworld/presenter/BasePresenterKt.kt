@file:JvmName("BasePresenterKt")

package com.garrino.toeicworld.presenter

/**
 * Log tag used by the default observer in BasePresenter.
 */
internal const val TAG = "BasePresenter"
