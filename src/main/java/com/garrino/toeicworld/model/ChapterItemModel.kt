/*
 * Chapter row holding only a name with id always 0, so the data-class equality compares names.
 */
package com.garrino.toeicworld.model

data class ChapterItemModel(val name: String) : EntityLearningModel(0)
