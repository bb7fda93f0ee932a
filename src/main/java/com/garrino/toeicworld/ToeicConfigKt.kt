package com.garrino.toeicworld

/**
 * Base URLs end with a slash, so paths can be appended directly.
 */
const val URL_CGU_CGV = "https://api.learning.example/toeic/"
const val URL_VERIFY_SUBSCRIPTION = "https://payment.learning.example/android/"
