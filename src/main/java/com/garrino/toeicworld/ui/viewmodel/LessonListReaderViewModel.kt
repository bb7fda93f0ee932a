package com.garrino.toeicworld.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the activity's fragments: true once a lesson's status changed, so the lesson list
 * reloads, then set back to false by the list.
 */
class LessonListReaderViewModel : ViewModel() {

    private val _updateLessonList = MutableLiveData(false)
    val updateLessonList: LiveData<Boolean> = _updateLessonList

    fun shouldUpdateLessonList() {
        _updateLessonList.value = true
    }

    fun consumeUpdateLessonList() {
        _updateLessonList.value = false
    }
}
