/*
 * Assembles a quiz result from the quiz's scores, its per-question results and an optional next
 * quiz, delegating to questionResultListItemMapper and quizNextMapper.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

class QuizResultModel(id: Int,
                      val currentScore: Float,
                      val totalScore: Float,
                      val score: Float,
                      val questionList: List<QuestionResultItemModel>,
                      val quizNext: QuizNextModel?) : EntityLearningModel(id)

/**
 * quiz.questionList must be non-null here or the !! throws, while a null quizNext just leaves
 * quizNext null.
 */
fun quizResultMapper(quiz: Quiz):QuizResultModel =
        QuizResultModel(quiz.id,
                        quiz.currentScore,
                        quiz.totalScore,
                        quiz.score,
                        questionResultListItemMapper(quiz.questionList!!),
                        quizNextMapper(quiz.quizNext))
