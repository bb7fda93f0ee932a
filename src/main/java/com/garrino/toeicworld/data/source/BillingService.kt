package com.garrino.toeicworld.data.source

/**
 * Log tag for messages from this file.
 */
private const val TAG = "BillingService"

/**
 * Premium product identifier; changing it targets a different store product.
 */
private const val PREMIUM_PRODUCT_ID = "com.garrino.toeicworld.abonnement.1month"
