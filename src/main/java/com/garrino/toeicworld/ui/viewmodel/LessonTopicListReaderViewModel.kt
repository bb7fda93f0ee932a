package com.garrino.toeicworld.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the activity's fragments: true once a lesson was finished, so the topic list reloads
 * its progress, then set back to false by the list.
 */
class LessonTopicListReaderViewModel : ViewModel() {

    private val _updateLessonTopicList = MutableLiveData(false)
    val updateLessonTopicList: LiveData<Boolean> = _updateLessonTopicList

    fun shouldUpdateLessonTopicList() {
        _updateLessonTopicList.value = true
    }

    fun consumeUpdateLessonTopicList() {
        _updateLessonTopicList.value = false
    }
}
