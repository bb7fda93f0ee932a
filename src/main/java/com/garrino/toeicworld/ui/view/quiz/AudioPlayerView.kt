/*
 * Wraps a MediaPlayer in a view with a play/pause button, a seek bar, and elapsed and remaining
 * time labels. setSource triggers prepare, which picks a data source by URI scheme and prepares
 * asynchronously. onPrepared, or for web streams the first onBufferingUpdate, marks the player
 * ready, restores the saved position, fires onSuccess and starts playback if autoPlay is set.
 * While audio plays, a handler runnable refreshes the UI every 100 ms. Seeks are serialized
 * through workedList, so a start or pause requested during a seek is replayed in onSeekComplete.
 * The host must forward onPause and onResume and call detach to release the player.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import com.garrino.toeicworld.R
import com.garrino.toeicworld.utils.getDurationString
import com.garrino.toeicworld.utils.log

import java.io.IOException
import java.util.ArrayDeque

/**
 * Milliseconds between UI refreshes posted by mUpdateCounters.
 */
private const val UPDATE_INTERVAL = 100

class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr),
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        SeekBar.OnSeekBarChangeListener {

    companion object {
        private const val TAG = "AudioPlayerView"
    }

    /**
     * Entries in workedList; a SEEK at its head marks a seek still in flight.
     */
    enum class Work {
        SEEK, START, PAUSE
    }

    /**
     * Picked by attribute index 0 (0 is QUIZ, 1 is INSTRUCTION); it selects the layout and whether
     * the button icons are black or white.
     */
    private enum class Type {
        QUIZ, INSTRUCTION
    }

    private lateinit var player: MediaPlayer
    /**
     * When true, playback starts as soon as the source is both prepared and buffered.
     */
    private var autoPlay = false
    /**
     * Position in ms to restore; only values above 0 trigger a seek.
     */
    private var initialPosition = -1
    /**
     * Whether playback should resume; onResume restarts only when it is true.
     */
    private var wasPlaying = false
    /**
     * Becomes true only in onRestoreInstanceState, so the host can tell a recreated view.
     */
    private var isRestore = false
    private lateinit var source: Uri
    private var audioCallback: AudioCallback? = null
    // Actions queued while a seek is still in progress
    private var workedList = ArrayDeque<Work>()
    private var isPrepared = false
    /**
     * False for web sources until the first buffering update; local and asset sources set it true
     * at once.
     */
    private var isBuffered = false
    /**
     * Set by onError. It freezes updateUi and makes currentPosition report initialPosition.
     */
    private var isError = false
    private var isOnPreparing = false
    private var type: Type = Type.QUIZ

    init {
        val theme = context.theme
        val attrsArray = theme.obtainStyledAttributes(attrs, R.styleable.Audio, 0, 0)
        try {
            type = Type.values()[attrsArray.getInt(0, 0)]
        } finally {
            attrsArray.recycle()
        }
        if (type == Type.QUIZ) {
            LayoutInflater.from(context).inflate(R.layout.view_audio_player_quiz, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_audio_player_instruction, this, true)
        }

        isRestore = false

        player = MediaPlayer()
        player.setOnPreparedListener(this)
        player.setOnBufferingUpdateListener(this)
        player.setOnSeekCompleteListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        // API 21 and later use AudioAttributes; older versions use the deprecated stream type.
        // Both request media playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attrbuilder = AudioAttributes.Builder()
            attrbuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            attrbuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            player.setAudioAttributes(attrbuilder.build())
        } else {
            @Suppress("DEPRECATION")
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }


        // Toggles playback; taps are ignored while the view is disabled.
        findViewById<ImageButton>(R.id.statusButton).setOnClickListener {
            if (isEnabled)
                if (isPlaying())
                    pause()
                else
                    start()
        }

        findViewById<SeekBar>(R.id.seekPosition).setOnSeekBarChangeListener(this)

    }

    fun setAudioCallback(callback: AudioCallback) {
        audioCallback = callback
    }

    /**
     * Preparation runs only while the player is unprepared. After onPrepared, a new Uri is only
     * stored, while a call made before it restarts preparation with the new Uri.
     */
    fun setSource(source: Uri) {
        this.source = source
        if (!isPrepared)
            prepare()
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun isAutoPlay(): Boolean {
        return this.autoPlay
    }

    fun isRestore(): Boolean {
        return isRestore
    }

    /**
     * Disabling hides the button and swallows every touch on the seek bar.
     */
    fun setEnabledControl(enabled: Boolean) {
        if (enabled) {
            findViewById<ImageButton>(R.id.statusButton).visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.seekPosition).setOnTouchListener(null)
        } else {
            findViewById<ImageButton>(R.id.statusButton).visibility = View.GONE
            // Consume all touches so the seek bar cannot be moved
            findViewById<SeekBar>(R.id.seekPosition).setOnTouchListener { _, _ -> true }
        }
    }

    fun isPlaying(): Boolean {
        return player.isPlaying
    }

    @Synchronized
    private fun prepare() {
        // Nothing to play until setSource provides a Uri; once prepared, the player is never
        // prepared again.
        if (!this::source.isInitialized || isPrepared ) return
        try {
            player.reset()
            isOnPreparing = true

            when {
                // Web streams stay unbuffered until onBufferingUpdate, which then acts as the
                // readiness signal.
                source.scheme != null && (source.scheme == "http" || source.scheme == "https") -> {
                    log(TAG, this.hashCode().toString() + " Loading web URI: " + source.toString())
                    isBuffered = false
                    player.setDataSource(source.toString())
                }
                source.scheme != null && source.scheme == "file" && source.path!!.contains("/android_asset/") -> {
                    log(TAG, this.hashCode().toString() + " Loading assets URI: " + source.toString())
                    isBuffered = true
                    val afd = context.assets.openFd(source.toString().replace("file:///android_asset/", ""))
                    player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                }
                source.scheme != null && source.scheme == "asset" -> {
                    log(TAG, this.hashCode().toString() + " Loading assets URI: " + source.toString())
                    isBuffered = true
                    val afd = context.assets.openFd(source.toString().replace("asset://", ""))
                    player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                }
                else -> {
                    log(TAG, this.hashCode().toString() + " Loading local URI: " + source.toString())
                    isBuffered = true
                    player.setDataSource(context, source)
                }
            }
            player.prepareAsync()
        } catch (e: IOException) {
            log(TAG, e)
        } catch (e: IllegalStateException) {
            log(TAG, e)
        }

    }

    /**
     * While a seek is pending, START is queued for onSeekComplete. Otherwise playback begins only
     * when prepared and buffered; before that the call does nothing, and autoPlay covers the later
     * start.
     */
    fun start() {
        if (workedList.isNotEmpty()) {
            workedList.add(Work.START)
        } else {
            if (isBuffered && isPrepared) {
                isError = false
                player.start()
                wasPlaying = true
                // The view handler is null while the view is detached, and then the UI refresh
                // loop does not start.
                if (handler != null)
                    handler.post(mUpdateCounters)

                if(type == Type.QUIZ)
                    findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_pause_black)
                else
                    findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_pause_white)
            }
        }
    }

    fun pause() {
        pause(true)
    }

    /**
     * force is true for user pauses and clears wasPlaying so onResume will not restart; onPause
     * passes false to keep the value it just recorded. If nothing is playing, autoPlay is
     * cancelled so a later readiness event does not start playback.
     */
    private fun pause(force: Boolean) {
        if (isPlaying() && isBuffered) {
            if (workedList.isNotEmpty()) {
                workedList.add(Work.PAUSE)
            } else {
                if (force) wasPlaying = false
                player.pause()
                if (handler != null)
                    handler.removeCallbacks(mUpdateCounters)

                if(type == Type.QUIZ)
                    findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_play_black)
                else
                    findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_play_white)
            }
        } else {
            autoPlay = false
        }
    }

    /**
     * Milliseconds left, clamping the position to the duration; e.g. position 61000 and duration
     * 60000 give 0. Returns 0 before preparation.
     */
    fun remainingTime(): Int {
        return if (isPrepared) {
            val pos = currentPosition
            val dur = duration
            dur - (if (pos > dur) dur else pos)
        } else {
            0
        }
    }

    /**
     * Ignored while another seek or queued action is pending. The SEEK marker is popped by
     * onSeekComplete, and the position is kept in initialPosition for error recovery and saved
     * state.
     */
    private fun seekTo(pos: Int) {
        if (workedList.isEmpty()) {
            workedList.add(Work.SEEK)
            player.seekTo(pos)
            this.initialPosition = pos
            updateUi()
        }
    }

    /**
     * The seek bar max is the duration, so its progress is in milliseconds. Before preparation
     * both values are -1, so the remaining time passed is 0.
     */
    private fun updateUi() {
        if (isError) return
        var pos = currentPosition
        val dur = duration
        if (pos > dur) pos = dur

        findViewById<TextView>(R.id.positionTextView).text = getDurationString(pos, false)
        findViewById<TextView>(R.id.durationTextView).text = getDurationString(dur - pos, true)

        findViewById<SeekBar>(R.id.seekPosition).progress = pos
        findViewById<SeekBar>(R.id.seekPosition).max = dur
    }

    val currentPosition: Int
        get() {
            // -1 before preparation; after an error it returns the last saved initialPosition
            // instead of the player position.
            if (!isPrepared) return -1
            return if (!isError) {
                player.currentPosition
            } else {
                initialPosition
            }
        }

    private val duration: Int
        get() {
            if (!isPrepared) return -1
            return player.duration
        }

    /**
     * Reposts itself every UPDATE_INTERVAL ms until pause, reset or onCompletion removes it, or
     * until the player is no longer prepared.
     */
    private val mUpdateCounters = object : Runnable {
        override fun run() {
            if (!isPrepared) return
            updateUi()
            if (handler != null)
                handler.postDelayed(this, UPDATE_INTERVAL.toLong())
        }
    }

    /**
     * Seeking first queues START behind SEEK, so playback resumes only after the seek completes.
     */
    fun onResume() {
        if (wasPlaying) {
            if (initialPosition > 0) seekTo(initialPosition)
            start()
        }
    }

    fun onPause() {
        wasPlaying = isPlaying()
        // Keeps the larger of the saved and current positions; e.g. saved -1 and current 12000
        // give 12000.
        initialPosition = if (initialPosition > currentPosition) initialPosition else currentPosition
        pause(false)
    }

    /**
     * Clears the prepared and buffered flags, so a later setSource prepares again.
     */
    private fun reset() {
        isPrepared = false
        isBuffered = false
        isError = false
        player.reset()
        if (handler != null)
            handler.removeCallbacks(mUpdateCounters)

        updateUi()
    }

    /**
     * With force, the native player is released and never recreated, so the view cannot play
     * again.
     */
    private fun release(force: Boolean) {
        reset()
        if (force) {
            try {
                player.release()
            } catch (r: Throwable) {
                Log.d(TAG, this.hashCode().toString() + " release: error", r)
            }

            player.setOnPreparedListener(null)
            player.setOnBufferingUpdateListener(null)
            player.setOnSeekCompleteListener(null)
            player.setOnCompletionListener(null)
            player.setOnErrorListener(null)

        }
    }

    /**
     * Host must call this when done with the view; it releases the player and removes all child
     * views.
     */
    fun detach() {
        log(TAG, this.hashCode().toString() + " detach: ")
        release(true)

        findViewById<SeekBar>(R.id.seekPosition)!!.setOnSeekBarChangeListener(null)
        findViewById<ImageButton>(R.id.statusButton)!!.setOnClickListener(null)

        this.removeAllViews()

    }

    /**
     * Fills the labels and seek bar from the duration. Non-web sources are already buffered and
     * become ready here: restore the position, notify, then autoplay. Web sources wait for
     * onBufferingUpdate.
     */
    override fun onPrepared(mp: MediaPlayer) {
        log(TAG, this.hashCode().toString() + " onPrepared: ")
        isOnPreparing = false
        isPrepared = true
        findViewById<TextView>(R.id.positionTextView).text = getDurationString(0, false)
        findViewById<TextView>(R.id.durationTextView).text = getDurationString(duration, false)
        findViewById<SeekBar>(R.id.seekPosition).progress = 0
        findViewById<SeekBar>(R.id.seekPosition).max = duration
        updateUi()

        if (isBuffered) {
            if (initialPosition > 0) seekTo(initialPosition)
            audioCallback?.onSuccess()
            if (autoPlay) start()
        }

    }

    /**
     * Pops the SEEK marker, then pops one queued action and runs it; e.g. a queue of SEEK then
     * START ends in start() with the queue empty.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        workedList.pop()
        if (workedList.isNotEmpty()) {
            when (workedList.pop()) {
                Work.START -> start()
                Work.PAUSE -> pause()
                else -> {}
            }
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        // The first buffering update is the readiness step for web sources and mirrors the ready
        // handling in onPrepared.
        if (!isBuffered) {
            if (initialPosition > 0) seekTo(initialPosition)
            isBuffered = true
            audioCallback?.onSuccess()
            if (autoPlay) start()
        }

        // At 100 percent the secondary progress is set to 0. Otherwise it is scaled to the seek
        // bar max; e.g. 40 percent of 60000 gives 24000.
        if (percent == 100) {
            findViewById<SeekBar>(R.id.seekPosition).secondaryProgress = 0
        } else {
            val progress = (percent / 100.0f * findViewById<SeekBar>(R.id.seekPosition)!!.max).toInt()
            findViewById<SeekBar>(R.id.seekPosition).secondaryProgress = progress
        }
    }

    /**
     * onError returns false, so MediaPlayer also calls this method after an error; that case only
     * resets the player.
     */
    override fun onCompletion(mp: MediaPlayer) {
        if (handler != null)
            handler.removeCallbacks(mUpdateCounters)

        if (isError) {
            player.reset()
        } else {

            if(type == Type.QUIZ)
                findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_play_black)
            else
                findViewById<ImageButton>(R.id.statusButton).setImageResource(R.drawable.ic_play_white)

            findViewById<SeekBar>(R.id.seekPosition).progress = 0

            audioCallback?.onCompleted()
        }
        updateUi()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        var message = "Preparation/playback error ($what $extra): "
        message += when (what) {
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "Unsupported"
            MediaPlayer.MEDIA_ERROR_MALFORMED -> "Malformed"
            MediaPlayer.MEDIA_ERROR_IO -> "I/O error"
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Timed out"
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "Server died"
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> "Not valid for progressive playback"
            else -> {
                var r = "Unknown error"
                // An extra value of -1005 or MEDIA_ERROR_IO adds a network label to the log
                // message.
                if (extra == -1005 || extra == MediaPlayer.MEDIA_ERROR_IO) {
                    r += " network error"
                }
                r
            }
        }

        // Saves the larger position before isError is set, while currentPosition still reads from
        // the player.
        initialPosition = if (initialPosition > currentPosition) initialPosition else currentPosition
        isError = true
        log(TAG, message)
        audioCallback?.onError()

        // Returning false tells MediaPlayer the error was not handled, which leads to
        // onCompletion.
        return false
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags seek, and progress is in ms because max equals the duration. Drag events
        // arriving while a seek is pending are dropped by seekTo.
        if (fromUser) {
            seekTo(progress)
        }
    }

    /**
     * Pauses the player directly, bypassing pause(), so the icon and the recorded wasPlaying stay
     * unchanged during the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        wasPlaying = isPlaying()
        if (wasPlaying) {
            if (isBuffered)
                player.pause()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (wasPlaying)
            if (isBuffered)
                player.start()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState!!)
        // Once playback has a position, the live position and wasPlaying are saved; before that,
        // the pending initialPosition and autoPlay are saved.
        savedState.position = if (currentPosition > 0) currentPosition else initialPosition
        savedState.play = if (currentPosition > 0) wasPlaying else autoPlay
        savedState.source = if (this::source.isInitialized) source.toString() else ""
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)
        this.initialPosition = state.position
        this.autoPlay = state.play
        // Only stores the Uri; preparation waits for the next setSource call.
        this.source = Uri.parse(state.source)
        isRestore = true
    }

    /**
     * Parcel layout is position, play as 1 or 0, then source; the reading constructor must use the
     * same order.
     */
    class SavedState : View.BaseSavedState {

        var position: Int = 0
        var play: Boolean = false
        var source: String? = null

        constructor(superState: Parcelable) : super(superState)

        private constructor(source: Parcel) : super(source) {
            position = source.readInt()
            play = source.readInt() != 0
            this.source = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(position)
            out.writeInt(if (play) 1 else 0)
            out.writeString(source)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
