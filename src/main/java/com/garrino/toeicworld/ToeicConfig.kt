package com.garrino.toeicworld

import java.net.URI

/**
 * Base URLs end with a slash, so paths can be appended directly.
 */
const val URL_CGU_CGV = "https://api.studyco.example/exam/"
const val URL_VERIFY_SUBSCRIPTION = "https://payment.studyco.example/android/"

/**
 * With the system property toeic.server set (for example http://127.0.0.1:8765), its scheme, host
 * and port replace those of url and the path stays; without it, url is returned as it is.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("toeic.server") ?: return url
    return server.trimEnd('/') + URI(url).rawPath
}
