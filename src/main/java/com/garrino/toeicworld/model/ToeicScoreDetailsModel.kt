/*
 * Turns a stored ToeicScore into per-section and per-part ratios for a details screen. In each
 * scorePartN, index 0 holds the score and index 1 its maximum. The mapper sums parts 1 to 4 for
 * listening and parts 5 to 7 for reading, then divides each sum and each single part by its
 * matching maximum.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.user.ToeicScore

/**
 * All score fields are ratios in the form score over maximum, not multiplied by 100, as built by
 * toeicScoreDetailsModelMapper.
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

fun toeicScoreDetailsModelMapper(toeicScore: ToeicScore): ToeicScoreDetailsModel {
    /**
     * Listening is summed over parts 1 to 4. For example, parts scoring 5/6, 20/25, 30/39 and
     * 25/30 give 80 over 100, so scoreListening is 0.8.
     */
    val scorePart1To4 = toeicScore.scorePart1[0] + toeicScore.scorePart2[0] +
                        toeicScore.scorePart3[0] + toeicScore.scorePart4[0]
    val scorePart1To4Max = toeicScore.scorePart1[1] + toeicScore.scorePart2[1] +
                           toeicScore.scorePart3[1] + toeicScore.scorePart4[1]
    /**
     * Reading is summed over parts 5 to 7 the same way; each part array needs at least two entries
     * or indexing throws.
     */
    val scorePart5To7 = toeicScore.scorePart5[0] + toeicScore.scorePart6[0] +
                        toeicScore.scorePart7[0]
    val scorePart5To7Max = toeicScore.scorePart5[1] + toeicScore.scorePart6[1] +
                           toeicScore.scorePart7[1]

    /**
     * These are Float divisions, so a maximum of zero yields NaN or Infinity instead of throwing.
     * Each part ratio is computed on its own, so one part with a zero maximum does not affect the
     * other parts.
     */
    return ToeicScoreDetailsModel(scorePart1To4 / scorePart1To4Max,
                                  scorePart5To7 / scorePart5To7Max,
                                  toeicScore.namePart1,
                                  toeicScore.scorePart1[0] / toeicScore.scorePart1[1],
                                  toeicScore.namePart2,
                                  toeicScore.scorePart2[0] / toeicScore.scorePart2[1],
                                  toeicScore.namePart3,
                                  toeicScore.scorePart3[0] / toeicScore.scorePart3[1],
                                  toeicScore.namePart4,
                                  toeicScore.scorePart4[0] / toeicScore.scorePart4[1],
                                  toeicScore.namePart5,
                                  toeicScore.scorePart5[0] / toeicScore.scorePart5[1],
                                  toeicScore.namePart6,
                                  toeicScore.scorePart6[0] / toeicScore.scorePart6[1],
                                  toeicScore.namePart7,
                                  toeicScore.scorePart7[0] / toeicScore.scorePart7[1])
}
