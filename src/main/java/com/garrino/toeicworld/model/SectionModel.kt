/*
 * Titled section holding a mutable score and maximum; equality compares only title.
 */
package com.garrino.toeicworld.model

data class SectionModel(val title: String) {
    var score: Float = 0f
    var scoreMax: Float = 0f
}
