/*
 * Part title with a mutable score and maximum, both starting at 0; equality uses the title only.
 */
package com.garrino.toeicworld.model

data class PartModel(val title: String) {
    var score = 0.0f
    var scoreMax = 0.0f
}
