/*
 * Builds the question body on a quiz page and coordinates its image and audio. renderDetail writes
 * either a numbered title or per-sub-question labels, then adds one row or column of lettered
 * answer views per sub-question into the caller's list. It then starts the image load and sets up
 * the audio player. The image and audio callbacks share the ready flags and the pause state, so
 * whichever of the two finishes last starts auto-play. The owner forwards lifecycle calls and
 * pause or start requests to this class. onSaveInstanceState, together with the constructor's
 * savedInstanceState, carries the pause state across recreation.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableNoTextView
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableTextView
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableView
import com.garrino.toeicworld.ui.view.quiz.AudioCallback
import com.garrino.toeicworld.ui.view.quiz.AudioPlayerView
import com.garrino.toeicworld.ui.view.quiz.SubQuestionView
import com.garrino.toeicworld.utils.ImageCallback
import com.garrino.toeicworld.utils.loadMediaQuestion
import com.garrino.toeicworld.utils.log

private const val TAG = "AnswerSelectableDelegate"
/**
 * Bundle keys for onPausedMedia and wasPlaying; the init block reads them back under the same
 * keys.
 */
private const val STATE_PAUSE_MEDIA = "PAUSE"
private const val STATE_WAS_PLAYING = "WAS_PLAYING"

/**
 * position is the number shown in the first question label. renderDetail advances it once for each
 * labelled sub-question, so a second renderDetail call continues numbering from where the previous
 * one stopped.
 */
internal class AnswerSelectableDelegate(view: View,
                               private val quizType: QuizType,
                               private var position: Int,
                               private val autoPlay: Boolean,
                               private val onClickImageListener: AnswerSelectableDelegate.OnClickImageListener,
                               private val mediaCallback: MediaCallback? = null,
                               savedInstanceState: Bundle? = null) {

    /**
     * Views are looked up on first use, so the passed view must contain all five ids before any
     * render or lifecycle method touches them.
     */
    private val textQuestionView: TextView by lazy { view.findViewById<TextView>(R.id.text_question) }
    private val imageQuestionView: ImageView by lazy { view.findViewById<ImageView>(R.id.image_question) }
    private val imageZoomView: ImageView by lazy { view.findViewById<ImageView>(R.id.image_zoom) }
    private val audioQuestionView: AudioPlayerView by lazy { view.findViewById<AudioPlayerView>(R.id.audio_question) }
    private val imageErrorView: TextView by lazy { view.findViewById<TextView>(R.id.image_error) }

    /**
     * Set by the audio callback once the player reports success. It is reset at each renderAudio
     * and never set when the question has no audio, which keeps startMedia and onResume from
     * acting on questions without audio.
     */
    private var isAudioSuccess: Boolean = false
    /**
     * True once the image has loaded, or at once when there is no image, so a question without an
     * image waits only for its audio.
     */
    private var isImageSuccess: Boolean = false
    /**
     * True between pauseMedia and startMedia. While it is set, neither load callback starts
     * playback and the audio callback does not report onSuccess.
     */
    private var onPausedMedia: Boolean = false
    /**
     * Decides whether startMedia resumes playback; it is computed in pauseMedia and saved with the
     * instance state.
     */
    private var wasPlaying: Boolean = false

    interface OnClickImageListener {
        fun onImageClick(okulusId: String)
    }

    /**
     * Restores the pause state, so a recreated page that was paused stays silent when its media
     * finishes loading.
     */
    init {
        if (savedInstanceState != null) {
            onPausedMedia = savedInstanceState.getBoolean(STATE_PAUSE_MEDIA)
            wasPlaying = savedInstanceState.getBoolean(STATE_WAS_PLAYING)
        }
    }

    fun renderDetail(context: Context,
                     contentQuestion: ViewGroup,
                     questionDetailsModel: QuestionDetailsModel,
                     answerSelectableViewList: MutableList<AnswerSelectableView>,
                     answerIdSelectedList: List<Int>?) {
        // The title is drawn with position before the loop below advances it. It appears only for
        // a single sub-question; with several sub-questions, each one gets its own label instead.
        renderTitle(context, questionDetailsModel)

        for (subQuestionDetailsModel in questionDetailsModel.subQuestionDetailsList) {

            // Example: position 5 and two sub-questions with text give labels 5 and 6 and leave
            // position at 7. A sub-question with null text gets no label and does not use up a
            // number.
            if (questionDetailsModel.subQuestionDetailsList.size > 1) {
                val text = subQuestionDetailsModel.text

                if (text != null) {

                    val subQuestionView = SubQuestionView(context)
                    subQuestionView.setText(context.getString(R.string.question_title, position, text))
                    position++
                    contentQuestion.addView(subQuestionView)
                }
            }

            val layout = LinearLayout(context)
            layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Answers are labelled A, B, C, ...
            var charAnswer = 'A'
            // The first answer decides the layout for the whole sub-question. Empty text means
            // answers without text placed side by side; otherwise text answers are stacked.
            val isText: Boolean
            if (TextUtils.isEmpty(subQuestionDetailsModel.answerDetailsList[0].text)) {
                layout.orientation = LinearLayout.HORIZONTAL
                isText = false
            } else {
                layout.orientation = LinearLayout.VERTICAL
                isText = true
            }

            for ((index, answerDetailModel) in subQuestionDetailsModel.answerDetailsList.withIndex()) {
                val answerSelectable = if (isText) AnswerSelectableTextView(context, charAnswer) else AnswerSelectableNoTextView(context, charAnswer)
                // Advancing the char gives the next letter, so four answers are labelled A to D.
                // The check after it hides the separator of the last text answer so no divider
                // trails the list.
                charAnswer++

                if (isText && index == subQuestionDetailsModel.answerDetailsList.size - 1) {
                    (answerSelectable as AnswerSelectableTextView).setSeparatorVisible(View.GONE)
                }

                // Each view carries its answer model as its tag, so code holding
                // answerSelectableViewList can recover the answer behind each view.
                answerSelectable.tag = answerDetailModel
                if (isText) {
                    val text = answerDetailModel.text

                    if (!TextUtils.isEmpty(text)) {
                        // The fromHtml overload with a mode flag exists from API 24; older
                        // releases use the deprecated single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            (answerSelectable as AnswerSelectableTextView).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
                        } else {
                            @Suppress("DEPRECATION")
                            (answerSelectable as AnswerSelectableTextView).setText(Html.fromHtml(text))
                        }
                    }
                }

                // Restores earlier choices: any answer whose id appears in the list starts
                // selected. A null list leaves every answer unselected.
                if (answerIdSelectedList != null) {
                    for (answerId in answerIdSelectedList) {
                        if (answerDetailModel.id == answerId) {
                            answerSelectable.setSelected(true)
                        }
                    }
                }

                // Views are appended to the caller's list in display order across all
                // sub-questions.
                answerSelectableViewList.add(answerSelectable)
                layout.addView(answerSelectable)
            }
            contentQuestion.addView(layout)
        }
        // nbAnswers is set to the sub-question count. The explanation title later uses it to
        // choose between singular and plural wording.
        questionDetailsModel.nbAnswers = questionDetailsModel.subQuestionDetailsList.size
        // The image is handled before the audio so that, for a question without an image,
        // isImageSuccess is already true when the audio callback is installed.
        renderImage(questionDetailsModel)
        renderAudio(questionDetailsModel)
    }

    private fun renderAudio(questionDetailsModel: QuestionDetailsModel) {
        isAudioSuccess = false
        // A missing audio id hides the player and reports onAudioMissing; isAudioSuccess then
        // stays false.
        if (TextUtils.isEmpty(questionDetailsModel.audioId)) {
            audioQuestionView.visibility = View.GONE
            mediaCallback?.onAudioMissing()
        } else {
            // The emptiness check above guarantees a non-null id here.
            renderMediaAudio(questionDetailsModel.audioId!!)
        }
    }

    private fun renderImage(questionDetailsModel: QuestionDetailsModel) {
        if (TextUtils.isEmpty(questionDetailsModel.imageId)) {
            imageQuestionView.visibility = View.GONE
            imageErrorView.visibility = View.GONE
            imageZoomView.visibility = View.GONE
            isImageSuccess = true
        } else {
            isImageSuccess = false
            // While loading, only the image view shows; the zoom hint and the error text wait for
            // the callback.
            imageQuestionView.visibility = View.VISIBLE
            imageErrorView.visibility = View.GONE
            imageZoomView.visibility = View.GONE
            imageQuestionView.setOnClickListener { onClickImageListener.onImageClick(questionDetailsModel.imageId!!) }

            loadMediaQuestion(questionDetailsModel.imageId!!, imageQuestionView, object : ImageCallback {
                // Whichever of image and audio succeeds second starts playback. isRestore keeps a
                // restored player from being started again, and onPausedMedia blocks playback
                // while the page is paused.
                override fun onSuccess() {
                    isImageSuccess = true
                    imageErrorView.visibility = View.GONE
                    imageZoomView.visibility = View.VISIBLE
                    // Auto-play only once both the image and the audio are ready
                    if (!onPausedMedia && isAudioSuccess && autoPlay && !audioQuestionView.isRestore()) {
                        audioQuestionView.start()
                    }
                }

                // On failure, the error text replaces the zoom hint and isImageSuccess stays
                // false, so neither auto-play nor startMedia plays this question's audio.
                override fun onError() {
                    isImageSuccess = false
                    imageErrorView.visibility = View.VISIBLE
                    imageZoomView.visibility = View.GONE
                }

            })
        }
    }

    /**
     * Uses the first sub-question's text as the numbered title only when there is at most one
     * sub-question; otherwise renderDetail labels each sub-question itself.
     */
    private fun renderTitle(context: Context, questionDetailsModel: QuestionDetailsModel) {
        val text = questionDetailsModel.subQuestionDetailsList[0].text
        if (!TextUtils.isEmpty(text) && questionDetailsModel.subQuestionDetailsList.size <= 1) {
            textQuestionView.visibility = View.VISIBLE
            textQuestionView.text = context.getString(R.string.question_title, position, text)
        } else {
            textQuestionView.visibility = View.GONE
        }
    }

    private fun renderMediaAudio(okulusId: String) {
        audioQuestionView.visibility = View.VISIBLE
        // Player controls are enabled only for the QUIZ quiz type.
        audioQuestionView.setEnabledControl(quizType == QuizType.QUIZ)

        val media = AssetMedia.Builder(okulusId)
                .build()

        // Plays a local copy when AssetManager already has the file; otherwise it streams from the
        // URL AssetManager gives for the same media.
        val file = AssetManager.getFile(media)

        if (file.exists()) {
            audioQuestionView.setSource(Uri.fromFile(file))
        } else {
            audioQuestionView.setSource(Uri.parse(AssetManager.getUrl(media)))
        }

        audioQuestionView.setAudioCallback(object : AudioCallback {
            override fun onSuccess() {
                // Image readiness is checked before isAudioSuccess is set, and the image callback
                // checks the reverse, so whichever finishes second starts playback.
                if (!onPausedMedia && isImageSuccess && autoPlay && !audioQuestionView.isRestore()) {
                    audioQuestionView.start()
                }
                isAudioSuccess = true
                // The owner hears of readiness only while the page is not paused; onResume repeats
                // this notice later.
                if (!onPausedMedia) {
                    mediaCallback?.onSuccess()
                }
            }

            // Failure is only logged. isAudioSuccess stays false, so no auto-play or startMedia
            // playback happens.
            override fun onError() {
                log(TAG, "error audio $okulusId")
            }

            override fun onCompleted() {
                mediaCallback?.onCompleted()
            }
        })
    }

    /**
     * Example: pausing before playback began (position 0) with autoPlay on records wasPlaying as
     * true, so startMedia will start the audio that would have auto-played. Once playback has
     * moved past 0, the actual playing state is kept instead.
     */
    fun pauseMedia() {
        onPausedMedia = true
        wasPlaying = if (audioQuestionView.currentPosition > 0) audioQuestionView.isPlaying() else autoPlay
        audioQuestionView.pause()
    }

    /**
     * Plays only when both media are ready. If they are still loading, clearing onPausedMedia lets
     * their callbacks start auto-play instead.
     */
    fun startMedia() {
        onPausedMedia = false
        if (isAudioSuccess && isImageSuccess && wasPlaying) {
            audioQuestionView.start()
        }
    }

    fun remainingTimeMedia() : Int {
        return audioQuestionView.remainingTime()
    }

    /**
     * After resuming, reports onSuccess again when both media are ready and the page is not
     * paused, so the owner gets the ready notice on every resume and not only after the first
     * load.
     */
    fun onResume() {
        audioQuestionView.onResume()
        if (isAudioSuccess && isImageSuccess && !onPausedMedia) {
            mediaCallback?.onSuccess()
        }
    }

    fun onPause() {
        audioQuestionView.onPause()
    }

    fun onDestroy() {
        audioQuestionView.detach()
    }

    /**
     * Pairs with passing the same bundle back to the constructor as savedInstanceState.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_PAUSE_MEDIA, onPausedMedia)
        outState.putBoolean(STATE_WAS_PLAYING, wasPlaying)
    }

}
