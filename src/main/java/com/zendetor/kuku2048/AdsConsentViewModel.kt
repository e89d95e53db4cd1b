/*
 * Keeps the ad consent in a state flow, so each collector gets the current value at once and then
 * every change.
 */
package com.zendetor.kuku2048

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** The user's ad consent, shared by the activity's screens: null until known, when ads are not personalised. */
class AdsConsentViewModel : ViewModel() {
    val personalizedAds = MutableStateFlow<Boolean?>(null)
}
