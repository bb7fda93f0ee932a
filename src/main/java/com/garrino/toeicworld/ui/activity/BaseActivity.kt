/*
 * Keeps canTransitionFragment true from creation, a new intent or resumption until the next pause;
 * HomeActivity checks it and commits no fragment transaction while it is false.
 */
package com.garrino.toeicworld.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    var canTransitionFragment : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canTransitionFragment = true
    }

    override fun onNewIntent(intent: Intent?) {
        canTransitionFragment = true
        super.onNewIntent(intent)
    }

    override fun onResume() {
        canTransitionFragment = true
        super.onResume()
    }

    override fun onPause() {
        canTransitionFragment = false
        super.onPause()
    }
}
