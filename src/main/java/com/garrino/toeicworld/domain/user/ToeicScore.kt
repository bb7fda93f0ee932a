/*
 * Holds one FloatArray of scores per part, one to seven, for a quiz id, while the date and part
 * names are mutable and set after construction.
 */
package com.garrino.toeicworld.domain.user

import java.util.Date

class ToeicScore (
    val quizId: Int,
    val scorePart1:  FloatArray,
    val scorePart2:  FloatArray,
    val scorePart3:  FloatArray,
    val scorePart4:  FloatArray,
    val scorePart5:  FloatArray,
    val scorePart6:  FloatArray,
    val scorePart7:  FloatArray
    ){

    /**
     * Null until a caller assigns it, and the part names start as empty strings.
     */
    var createAt: Date? = null
    var namePart1:String = ""
    var namePart2:String = ""
    var namePart3:String = ""
    var namePart4:String = ""
    var namePart5:String = ""
    var namePart6:String = ""
    var namePart7:String = ""
}
