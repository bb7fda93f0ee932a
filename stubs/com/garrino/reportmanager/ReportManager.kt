// Stands for com.garrino.reportmanager.ReportManager (the report library of its maker, not to be
// had): fetches the report reasons from the report server (stubs/server.py) and posts reports to it.
package com.garrino.reportmanager

import com.google.gson.Gson
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.net.URI

/** debug is taken as the callers pass it; nothing here depends on it. */
class ReportManager(private val apiUrl: ApiUrl, debug: Boolean) {

    enum class ApiUrl(val url: String) {
        PROD("https://reports.example/")
    }

    private class ReasonList(val reasons: List<ReportReason>)

    private val client = OkHttpClient()
    private val gson = Gson()

    fun getReasonList(language: String): Single<List<ReportReason>> = Single.fromCallable {
        gson.fromJson(call(Request.Builder().url(baseUrl() + "reasons/$language.json").build()), ReasonList::class.java).reasons
    }

    fun reportContent(report: Report): Completable = Completable.fromAction {
        call(Request.Builder().url(baseUrl() + "reports")
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), gson.toJson(report)))
            .build())
    }

    /** The system property toeic.server, when set, replaces scheme, host and port; the path stays. */
    private fun baseUrl(): String {
        val server = System.getProperty("toeic.server") ?: return apiUrl.url
        return server.trimEnd('/') + URI(apiUrl.url).rawPath
    }

    private fun call(request: Request): String = client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${request.url()}")
        response.body()!!.string()
    }
}
