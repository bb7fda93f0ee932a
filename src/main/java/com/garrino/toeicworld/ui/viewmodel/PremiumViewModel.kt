package com.garrino.toeicworld.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Emits after a purchase so the premium screen reads the premium status again. It holds no value
 * until the first purchase, so observing it does not emit at once.
 */
class PremiumViewModel : ViewModel() {

    private val _updatePremiumView = MutableLiveData<Boolean>()
    val updatePremiumView: LiveData<Boolean> = _updatePremiumView

    fun shouldUpdatePremiumView() {
        _updatePremiumView.value = true
    }
}
