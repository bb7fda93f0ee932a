package com.garrino.toeicworld.model

/**
 * date is not a constructor argument and stays null until assigned.
 */
class ToeicScoreModel(val quizId: Int,
                      val scoreListening: Float,
                      val scoreListeningMax: Float,
                      val scoreReading: Float,
                      val scoreReadingMax: Float) {
    var date: String? = null
}
