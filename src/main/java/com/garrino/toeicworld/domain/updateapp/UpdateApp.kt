/*
 * Pairs an integer build version with the text describing that update.
 */
package com.garrino.toeicworld.domain.updateapp

data class UpdateApp(val buildVersion: Int, val updateText: String)
