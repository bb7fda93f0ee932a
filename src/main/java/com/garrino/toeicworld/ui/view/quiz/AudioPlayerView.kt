package com.garrino.toeicworld.ui.view.quiz

/**
 * Tag for log messages from this file.
 */
private const val TAG = "AudioPlayerView"

private const val UPDATE_INTERVAL = 100
