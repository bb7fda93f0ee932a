package com.garrino.toeicworld.model

/**
 * quizNext is null when the quiz has no following quiz.
 */
class QuizResultModel(id: Int,
                      val currentScore: Float,
                      val totalScore: Float,
                      val score: Float,
                      val questionList: List<QuestionResultItemModel>,
                      val quizNext: QuizNextModel?) : EntityLearningModel(id)
