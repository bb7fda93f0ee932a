package com.garrino.toeicworld.model

/**
 * All score fields are ratios in the form score over maximum, not multiplied by 100, as built by
 * toeicScoreDetailsModelListMapper.
 */
class ToeicScoreDetailsModel(val scoreListening: Float,
                             val scoreReading: Float,
                             val namePart1: String,
                             val percentScorePart1: Float,
                             val namePart2: String,
                             val percentScorePart2: Float,
                             val namePart3: String,
                             val percentScorePart3: Float,
                             val namePart4: String,
                             val percentScorePart4: Float,
                             val namePart5: String,
                             val percentScorePart5: Float,
                             val namePart6: String,
                             val percentScorePart6: Float,
                             val namePart7: String,
                             val percentScorePart7: Float)
