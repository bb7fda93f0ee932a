/*
 * Drives a content-report screen: it loads the report reasons for a language and sends reports
 * about a quiz question or a lesson. Each use case runs on the io scheduler and delivers its
 * result on the Android main thread. initialize must store the view first, because every callback
 * reaches it through a safe cast to ReportContentView and does nothing if the view is absent or of
 * another type. Loaded reasons go through the BasePresenter observer and showInView to
 * displayForm. Report sends report success or failure straight to the view.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.report.ReportContentReason
import com.garrino.toeicworld.domain.report.interactor.GetReportReasonList
import com.garrino.toeicworld.domain.report.interactor.ReportLesson
import com.garrino.toeicworld.domain.report.interactor.ReportQuiz
import com.garrino.toeicworld.view.ReportContentView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Presenter for Report a content module
 */

class ReportContentPresenter(
        private val getReportReasonList: GetReportReasonList,
        private val reportQuiz: ReportQuiz,
        private val reportLesson: ReportLesson
) : BasePresenter<List<ReportContentReason>>() {


    fun initialize(view: ReportContentView) {
        this.view = view
    }

    fun getReportReasonList(language : String) {
         getReportReasonList.buildUseCaseSingle(language)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(this.defaultEntityObserver<List<ReportContentReason>>())
    }

    fun reportQuiz(reasonId: String, quizId: Int, quizName: String, questionNumber: Int, userComment: String?) {
        // The subscription is kept in the disposable held by BasePresenter. Success calls
        // onReportSent, and any error is passed unchanged to onFailSendingReport.
        disposable.add(reportQuiz.buildUseCase(reasonId, quizId, quizName, questionNumber, userComment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
               .subscribe(
                               {(this.view as? ReportContentView)?.onReportSent()},
                               {(this.view as? ReportContentView)?.onFailSendingReport(it)}
                       ))


    }

    fun reportLesson(reasonId: String, lessonId: Int, lessonName: String, userComment: String?) {
        // Same flow as reportQuiz but without a question number; userComment may be null here too.
        disposable.add(reportLesson.buildUseCase(reasonId, lessonId, lessonName, userComment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {(this.view as? ReportContentView)?.onReportSent()},
                        {(this.view as? ReportContentView)?.onFailSendingReport(it)}
                ))
    }

    override fun showInView(content: List<ReportContentReason>) {
              (this.view as? ReportContentView)?.displayForm(content)

    }

}
