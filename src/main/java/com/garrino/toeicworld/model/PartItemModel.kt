package com.garrino.toeicworld.model

class PartItemModel(id: Int,
                    val name: String,
                    val nbQuestions: Int,
                    val nbQuestionsPremium: Int,
                    val nbQuizzes: Int,
                    val nbQuizzesDone: Int): EntityLearningModel(id) {
    /**
     * Starts false and is not part of equality, which stays id-only.
     */
    var isSelected: Boolean = false
}
