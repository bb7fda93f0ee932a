/*
 * The two kinds of quiz, passed to the repository when a score is added.
 */
package com.garrino.toeicworld.domain.quiz

enum class QuizType {
    QUIZ,
    TOEIC
}
