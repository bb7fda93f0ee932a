/*
 * Shows the instruction screen that comes before a quiz part or a full TOEIC test, set up entirely
 * from the fragment arguments written by newInstance. Listening parts 1 to 4 load an instruction
 * track into AudioPlayerView. Reading parts 5 to 7 and the full-test variants -1 and -2 show no
 * audio. Progress is reported to the host activity through InstructionEventListener, and the host
 * drives this screen back through UpdateTime: updateTime writes the countdown, while startTime and
 * pauseTime resume or pause the player. The onPausedMedia flag is shared by pauseTime, startTime
 * and the audio callback, and it survives recreation through onSaveInstanceState and
 * onViewStateRestored.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.utils.isPartReading
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.UpdateTime
import com.garrino.toeicworld.ui.view.quiz.AudioCallback
import com.garrino.toeicworld.ui.view.quiz.AudioPlayerView
import com.garrino.toeicworld.utils.getDurationString
import com.garrino.toeicworld.utils.log

private const val KEY_TOOLBAR_TITLE = "TOOLBAR_TITLE"
private const val KEY_NUMBER_PART = "NUMBER_PART"
private const val KEY_DISPLAY_PAUSE = "DISPLAY_PAUSE"
private const val KEY_QUIZ_TYPE = "QUIZ_TYPE"
private const val STATE_PAUSE_MEDIA = "PAUSE"

class QuizInstructionFragment : BaseFragment(), UpdateTime {

    /**
     * The host context is cast on first use, so the activity must implement
     * InstructionEventListener or the first event throws ClassCastException.
     */
    private val instructionEventListener by lazy { context as InstructionEventListener }

    /**
     * The !! throws if the fragment was built without newInstance, because the title would be
     * absent.
     */
    private val toolbarTitle by lazy { requireArguments().getString(KEY_TOOLBAR_TITLE)!! }
    private val titlePart by lazy { requireArguments().getInt(KEY_NUMBER_PART) }
    private val displayPause by lazy { requireArguments().getBoolean(KEY_DISPLAY_PAUSE) }
    /**
     * The enum is rebuilt from the ordinal that newInstance stored, so this depends on QuizType
     * keeping the same order between writing and reading.
     */
    private val quizType by lazy {
        val idOrdinal = requireArguments().getInt(KEY_QUIZ_TYPE)
        QuizType.values()[idOrdinal]
    }

    /**
     * The player of the current view, set in onViewCreated. Accessing it before the view exists
     * throws.
     */
    private lateinit var audioQuestionView: AudioPlayerView

    /**
     * This is true between pauseTime and startTime. While it is set, the audio-ready callback does
     * not report onInstructionDisplay.
     */
    private var onPausedMedia = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_instruction, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit player is assigned here, before onResume, onPause, startTime or pauseTime
        // can reach it.
        audioQuestionView = view.findViewById(R.id.audio)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)


        (activity as AppCompatActivity).supportActionBar?.let {
            it.title = toolbarTitle
            it.setDisplayHomeAsUpEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }


        // The start button passes the player's remaining time, so the host knows how much
        // instruction audio was left when the user started.
        requireView().findViewById<Button>(R.id.buttonStart).setOnClickListener {
            val remainingTime = requireView().findViewById<AudioPlayerView>(R.id.audio).remainingTime()
            instructionEventListener.onQuestionStart(remainingTime)
        }

        // The pause button exists only when the caller asked for it. Otherwise it is removed from
        // layout entirely rather than just hidden.
        if (displayPause) {
            requireView().findViewById<Button>(R.id.buttonPause).visibility = VISIBLE
            requireView().findViewById<Button>(R.id.buttonPause).setOnClickListener {
                instructionEventListener.onQuestionPause()
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonPause).visibility = GONE
        }

        // The counter and the part title appear only for TOEIC parts above zero. The section word
        // comes from isPartReading, for example part 6 on the reading side and part 2 on the
        // listening side. Full tests (-1, -2) and other quiz types hide the title.
        if (quizType == QuizType.TOEIC && titlePart > 0) {
            requireView().findViewById<LinearLayout>(R.id.counter).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.title).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.quiz_part_instruction_title,
                if (titlePart.isPartReading())
                    getString(R.string.toeic_reading)
                else
                    getString(R.string.toeic_listening), titlePart)

        } else {
            requireView().findViewById<TextView>(R.id.title).visibility = GONE
        }

        // Playback controls are enabled only for QuizType.QUIZ. In TOEIC mode the track simply
        // plays.
        audioQuestionView.setEnabledControl(quizType == QuizType.QUIZ)
        // After recreation, the player's own restored autoplay setting is kept. On first creation
        // it always autoplays.
        audioQuestionView.setAutoPlay(if (audioQuestionView.isRestore()) audioQuestionView.isAutoPlay() else true)

        audioQuestionView.setAudioCallback(object : AudioCallback {
            override fun onSuccess() {
                // Audio can become ready while the host has paused the screen. In that case the
                // display event is held back.
                if (!onPausedMedia) {
                    instructionEventListener.onInstructionDisplay()
                }
            }

            override fun onCompleted() {
                // In TOEIC mode, the end of the instruction track starts the questions as if start
                // were pressed, with 0 ms of audio remaining.
                if (quizType == QuizType.TOEIC) {
                    instructionEventListener.onQuestionStart(0)
                }
            }

            override fun onError() {
                log(TAG, "error audio instruction")
            }
        })

        // Parts 1 to 4 set an audio source and wait for the player to report display. Parts 5 to 7
        // report display immediately. The -1 and -2 full tests send no listener events. Any other
        // value leaves the layout defaults.
        when (titlePart) {
            1 -> {
                // The asset URI is handed to AudioPlayerView, which resolves it.
                val uri = Uri.parse("asset://" + "part1.mp3")
                requireView().findViewById<AudioPlayerView>(R.id.audio).setSource(uri)
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_listening)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_1)
                instructionEventListener.onInstructionViewCreated()
            }
            2 -> {
                val uri = Uri.parse("asset://" + "part2.mp3")
                requireView().findViewById<AudioPlayerView>(R.id.audio).setSource(uri)
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_listening)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_2)
                instructionEventListener.onInstructionViewCreated()

            }
            3 -> {
                val uri = Uri.parse("asset://" + "part3.mp3")
                requireView().findViewById<AudioPlayerView>(R.id.audio).setSource(uri)
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_listening)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_3)
                instructionEventListener.onInstructionViewCreated()

            }
            4 -> {
                val uri = Uri.parse("asset://" + "part4.mp3")
                requireView().findViewById<AudioPlayerView>(R.id.audio).setSource(uri)
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_listening)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_4)
                instructionEventListener.onInstructionViewCreated()

            }
            5 -> {
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = GONE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_reading)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_5)
                instructionEventListener.onInstructionViewCreated()
                // A reading part has no audio whose onSuccess could announce the display, so it is
                // sent straight after view creation.
                instructionEventListener.onInstructionDisplay()

            }
            6 -> {
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = GONE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_reading)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_6)
                instructionEventListener.onInstructionViewCreated()
                instructionEventListener.onInstructionDisplay()

            }
            7 -> {
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = GONE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_reading)
                setTextButtonStart()
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_part_7)
                instructionEventListener.onInstructionViewCreated()
                instructionEventListener.onInstructionDisplay()

            }

            -1 -> {
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = GONE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_toeic)
                // Full tests always label the button start, whatever the quiz type.
                requireView().findViewById<Button>(R.id.buttonStart).setText(R.string.quiz_start)
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_toeic_real)
            }

            -2 -> {
                requireView().findViewById<AudioPlayerView>(R.id.audio).visibility = GONE
                requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_quiz_toeic)
                requireView().findViewById<Button>(R.id.buttonStart).setText(R.string.quiz_start)
                requireView().findViewById<TextView>(R.id.description).setText(R.string.quiz_instruction_toeic_half_real)
            }
        }


    }

    /**
     * In TOEIC mode the button reads skip, because the audio ending would start the questions
     * anyway. Other types read start.
     */
    private fun setTextButtonStart() {
        if (quizType == QuizType.TOEIC)
            requireView().findViewById<Button>(R.id.buttonStart).setText(R.string.quiz_skip)
        else
            requireView().findViewById<Button>(R.id.buttonStart).setText(R.string.quiz_start)
    }

    override fun updateTime(timeMs: Int) {
        // The host may tick after the view is gone. The safe calls then make the update a no-op.
        view?.findViewById<TextView>(R.id.counterTextView)?.let {
            it.text = timeMs.getDurationString()
        }
    }

    override fun startTime() {
        // The flag is cleared before playback resumes, so a later onSuccess reports the display
        // again.
        onPausedMedia = false
        audioQuestionView.start()
    }

    override fun pauseTime() {
        // The flag is set before pausing, so an onSuccess that arrives during the pause does not
        // announce the display.
        onPausedMedia = true
        audioQuestionView.pause()
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle changes are forwarded so the player can react to the fragment being resumed or
        // paused.
        audioQuestionView.onResume()
    }

    override fun onPause() {
        super.onPause()
        audioQuestionView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is detached when the fragment is destroyed.
        audioQuestionView.detach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the pause flag is saved. Everything else is rebuilt from the arguments in
        // onViewCreated.
        outState.putBoolean(STATE_PAUSE_MEDIA, onPausedMedia)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.let {
            // The flag is restored after onViewCreated has installed the callback, so a later
            // onSuccess sees the restored value.
            onPausedMedia = it.getBoolean(STATE_PAUSE_MEDIA)
        }
    }

    companion object {
        /**
         * This overload hides the pause button.
         */
        fun newInstance(toolbarTitle: String, quizType: QuizType, numberPart: Int) = newInstance(toolbarTitle, quizType, numberPart, false)

        fun newInstance(toolbarTitle: String, quizType: QuizType, numberPart: Int, displayPause: Boolean) = QuizInstructionFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_NUMBER_PART, numberPart)
                putString(KEY_TOOLBAR_TITLE, toolbarTitle)
                putBoolean(KEY_DISPLAY_PAUSE, displayPause)
                // The quiz type is stored as its ordinal and read back by the lazy quizType.
                putInt(KEY_QUIZ_TYPE, quizType.ordinal)
            }
        }

        const val TAG = "QuizInstructionFragment"
    }

}
