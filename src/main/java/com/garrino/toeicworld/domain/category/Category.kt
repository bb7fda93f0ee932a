/*
 * Category referencing its parent by id and name, with question, premium-question, quiz and
 * completed-quiz counts.
 */
package com.garrino.toeicworld.domain.category

import com.garrino.toeicworld.domain.EntityLearning

class Category(
    id: Int,
    val parentId: Int,
    val parentName: String,
    val name: String,
    val nbQuestions: Int,
    val nbQuestionsPremium: Int,
    val nbQuizzes: Int,
    val nbQuizzesDone: Int
) : EntityLearning(id)
