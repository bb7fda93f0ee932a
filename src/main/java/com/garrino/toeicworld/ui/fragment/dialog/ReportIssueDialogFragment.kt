/*
 * Shows a non-cancelable dialog where the user picks a reason and writes a comment to report a
 * problem with a lesson or a quiz question. Factory methods put the content id and name, plus the
 * question id and position for quizzes, into the arguments, and lazy properties read them back.
 * After the view is created, the presenter gets this fragment as its view and loads the reasons,
 * then calls back into displayForm, the loading methods, the error methods and the send-result
 * methods. The spinner holds the loaded reasons plus two trailing entries, a placeholder and an
 * error prompt, that the adapter leaves out of its count. Sending first validates the form, then
 * sends a lesson report or a quiz report depending on whether a question id was given.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.report.ReportContentReason
import com.garrino.toeicworld.domain.report.interactor.GetReportReasonList
import com.garrino.toeicworld.domain.report.interactor.ReportLesson
import com.garrino.toeicworld.domain.report.interactor.ReportQuiz
import com.garrino.toeicworld.presenter.ReportContentPresenter
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.utils.getDataBase
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.ReportContentView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

/**
 * Argument keys shared by the factories and the lazy readers below; lesson instances carry only
 * the first two.
 */
private const val KEY_CONTENT_ID = "QUIZ_ID"
private const val KEY_CONTENT_NAME = "QUIZ_NAME"
private const val KEY_QUESTION_ID = "QUESTION_ID"
private const val KEY_QUESTION_POSITION = "QUESTION_POSITION"

/**
 * Ids of the two extra spinner entries; validateForm rejects both and fillTextView colors them
 * grey or red.
 */
private const val REASON_PLACEHOLDER_ID = "placeholder_spinner_id"
private const val REASON_ERROR_ID = "error_spinner_id"

class ReportIssueDialogFragment : BaseDialogFragment(), ReportContentView {

    companion object {
        const val TAG = "ReportIssueDialogFragment"

        /**
         * Stores all four arguments; the presence of the question id is what later routes
         * reportContent to a quiz report.
         */
        fun newInstanceQuiz(
            quizId: Int,
            quizName: String,
            questionId: Int,
            questionPos: Int
        ): ReportIssueDialogFragment {
            return ReportIssueDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CONTENT_ID, quizId)
                    putString(KEY_CONTENT_NAME, quizName)
                    putInt(KEY_QUESTION_ID, questionId)
                    putInt(KEY_QUESTION_POSITION, questionPos)
                }
            }
        }

        /**
         * Leaves out the question keys, so questionId and questionPosition resolve to null and the
         * lesson path is taken.
         */
        fun newInstanceLesson(lessonId: Int, lessonName: String): ReportIssueDialogFragment {
            return ReportIssueDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CONTENT_ID, lessonId)
                    putString(KEY_CONTENT_NAME, lessonName)
                }
            }
        }
    }

    /**
     * Each lazy read needs the arguments set by a factory; without them the !! throws on first
     * access.
     */
    private val contentId by lazy { arguments!!.getInt(KEY_CONTENT_ID) }
    private val contentName by lazy { arguments?.getString(KEY_CONTENT_NAME)!! }
    /**
     * containsKey is checked because Bundle.getInt returns 0 for a missing key, which could not be
     * told apart from a real question id of 0.
     */
    private val questionId by lazy { if (arguments!!.containsKey(KEY_QUESTION_ID)) arguments?.getInt(KEY_QUESTION_ID) else null }
    // The position is the question's own number as shown to the user (ordering, 1-based)
    private val questionPosition by lazy { if (arguments!!.containsKey(KEY_QUESTION_POSITION)) arguments!!.getInt(KEY_QUESTION_POSITION) else null }

    /**
     * Built on first use from the application's report repository; the cast needs the hosting
     * activity to be attached and its application to be a ToeicApplication.
     */
    private val presenter by lazy {
        (activity?.application as ToeicApplication).let {
            val reportRepository = it.reportRepository
            ReportContentPresenter(
                GetReportReasonList(reportRepository),
                ReportQuiz(reportRepository),
                ReportLesson(reportRepository)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // isCancelable is false, so back presses and outside taps do not close the dialog; only
        // the cancel button or a presenter callback dismisses it.
        val view = inflater.inflate(R.layout.fragment_dialog_report_issue, container)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize must run before the reason request so the presenter's callbacks reach this
        // view; reasons are always requested for "en".
        presenter.initialize(this)
        presenter.getReportReasonList("en")
    }

    override fun displayForm(reasonList: List<ReportContentReason?>) {

        // The form stays hidden until the reasons arrive; null reasons are dropped before the
        // spinner is filled.
        requireView().findViewById<ScrollView>(R.id.form_scroll_view).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.sendIssue).setOnClickListener {
            if (validateForm()) {
                reportContent()
            }
        }

        initSpinner(reasonList.filterNotNull())
    }

    override fun showError(message: String) {
        // The snackbar is attached to the activity's content view, so it stays visible after the
        // dialog is dismissed; it always shows the media_error text, whatever message is passed.
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.media_error), Snackbar.LENGTH_LONG).show() }
        dismiss()
    }

    override fun showErrorInternet() {
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show() }
        dismiss()
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.report_progress_bar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.report_progress_bar).visibility = View.GONE
    }

    /**
     * With 3 loaded reasons, options holds 5 items: the reasons at 0 to 2, the placeholder at 3
     * and the error entry at 4. The selection of reportReasonList.size, which is 3, then shows the
     * placeholder as the initial prompt.
     */
    private fun initSpinner(reportReasonList: List<ReportContentReason>) {
        val options = reportReasonList.toMutableList()
        options.add(
            ReportContentReason(
                REASON_PLACEHOLDER_ID,
                getString(R.string.report_reason_placeholder)
            )
        )
        options.add(ReportContentReason(REASON_ERROR_ID, getString(R.string.report_issue_no_reason)))
        requireView().findViewById<Spinner>(R.id.reportIssueReason).adapter = createReasonSpinnerAdapter(options)
        requireView().findViewById<Spinner>(R.id.reportIssueReason).setSelection(reportReasonList.size)
    }

    /**
     * getView and getDropDownView both pass through fillTextView, so the closed spinner and the
     * list rows use the same text and colors.
     */
    private fun createReasonSpinnerAdapter(itemList: MutableList<ReportContentReason>): ArrayAdapter<ReportContentReason> {
        return object : ArrayAdapter<ReportContentReason>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            itemList
        ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return fillTextView(position, super.getView(position, convertView, parent) as TextView)
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                return fillTextView(position, super.getDropDownView(position, convertView, parent) as TextView)
            }

            // The trailing placeholder and error entries are hidden from the dropdown
            override fun getCount(): Int {
                return itemList.size - 2
            }

            /**
             * getItem reads the full list, so positions past getCount, such as the placeholder and
             * error entries, still render with their own name and color.
             */
            private fun fillTextView(position: Int, textView: TextView): TextView {
                getItem(position)?.let { item ->
                    textView.text = item.name
                    val color = when (item.id) {
                        REASON_PLACEHOLDER_ID -> ContextCompat.getColor(context, android.R.color.darker_gray)
                        REASON_ERROR_ID -> ContextCompat.getColor(context, android.R.color.holo_red_light)
                        else -> Color.BLACK
                    }
                    textView.setTextColor(color)
                }

                return textView
            }
        }
    }

    private fun getSelectedReportReason(): ReportContentReason? {
        return requireView().findViewById<Spinner>(R.id.reportIssueReason).selectedItem as? ReportContentReason
    }

    /**
     * A reason must be chosen, and the reason id "other" also requires a non-blank trimmed
     * comment, which is flagged on the input layout.
     */
    private fun validateForm(): Boolean {
        val comment = requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).editText!!.text.toString().trim()
        val selectedReason = getSelectedReportReason()
        var valid = true
        // A missing, placeholder or error selection fails. The red error entry then replaces the
        // placeholder as the visible prompt.
        if (selectedReason == null || selectedReason.id == REASON_PLACEHOLDER_ID || selectedReason.id == REASON_ERROR_ID) {
            valid = false
            // Selects the hidden error entry that follows the placeholder
            requireView().findViewById<Spinner>(R.id.reportIssueReason).setSelection(requireView().findViewById<Spinner>(R.id.reportIssueReason).count + 1)
        } else if (selectedReason.id == "other" && comment.isBlank()) {
            valid = false
            requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).error = getString(R.string.report_issue_no_comment)
        }
        return valid
    }

    private fun reportContent() {
        // The cast is not a safe cast because validateForm has already rejected null, placeholder
        // and error selections before this runs.
        hideKeyboard()
        val reasonId = (requireView().findViewById<Spinner>(R.id.reportIssueReason).selectedItem as ReportContentReason).id
        if (questionId == null) {
            presenter.reportLesson(reasonId, contentId, contentName, buildCommentLesson())
        } else {
            // questionId is a lazy delegate, so the null check above does not smart-cast it and
            // the !! is needed.
            presenter.reportQuiz(
                reasonId,
                contentId,
                contentName,
                questionId!!,
                buildCommentQuiz()
            )
        }
    }

    private fun buildCommentLesson(): String {
        val appVersion = getTagAppVersion()
        val comment = requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).editText?.text.toString()
        // The argument order must match the placeholders in report_issue_lesson_body: version,
        // database, comment, then maker, model, release and SDK level.
        return getString(R.string.report_issue_lesson_body, appVersion, getDataBase(requireContext()), comment, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }

    private fun buildCommentQuiz(): String {
        val appVersion = getTagAppVersion()
        val comment = requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).editText?.text.toString()
        // Same layout as the lesson body, with the 1-based question position inserted after the
        // database.
        return getString(R.string.report_issue_quiz_body, appVersion, getDataBase(requireContext()), questionPosition, comment, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }

    /**
     * Returns null when there is no context or no version name, and "UNKNOWN_VERSION" after
     * logging if the package lookup fails.
     */
    private fun getTagAppVersion(): String? {
        return try {
            val packageInfo = context?.packageManager?.getPackageInfo(requireContext().applicationContext.packageName, 0)
            packageInfo?.versionName
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            log(TAG, nameNotFoundException)
            "UNKNOWN_VERSION"
        }
    }

    private fun hideKeyboard() {
        // Both view and context are checked because this also runs from onDetach, when the view
        // may already be gone.
        if (view != null && context != null) {
            val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /**
     * The dialog is dismissed first, and the success snackbar goes on the activity.
     */
    override fun onReportSent() {
        dismiss()
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), R.string.report_issue_success, Snackbar.LENGTH_LONG).show() }
    }

    override fun onFailSendingReport(throwable: Throwable) {
        // The failure is logged, the dialog is closed, and the user sees a generic error snackbar.
        log(TAG, throwable)
        dismiss()
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), R.string.report_issue_error, Snackbar.LENGTH_LONG).show() }
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is started. Its width is 90% of the screen width,
        // capped at max_width: on a 1080 px wide screen that gives 972 px, which becomes 600 px if
        // max_width resolves to 600 px. The height wraps its content.
        val window = dialog?.window ?: return
        val size = Point()
        requireActivity().windowManager.defaultDisplay.getSize(size)
        val maxWidth = resources.getDimensionPixelSize(R.dimen.max_width)
        val width = (size.x * 0.9).toInt()
        window.attributes?.let {
            it.width = minOf(width, maxWidth)
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = it
        }

    }

    override fun onDetach() {
        // Closes any keyboard left open by the comment field before the fragment leaves its
        // activity.
        hideKeyboard()
        super.onDetach()
    }

    override fun onDestroy() {
        // The presenter is released before the superclass teardown runs.
        presenter.onDestroy()
        super.onDestroy()
    }
}
