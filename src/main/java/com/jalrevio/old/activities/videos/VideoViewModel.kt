/*
 * Fetches a church's video list for the video screens, without caching it between calls.
 */
package com.jalrevio.old.activities.videos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.api.API
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The church's videos; the callback runs on the main thread, with null on failure. */
@HiltViewModel
class VideoViewModel @Inject constructor(private val api: API) : ViewModel() {

    fun getVideos(idIgreja: Int, callback: (List<Video>?) -> Unit) {
        // The request runs through the request helper on viewModelScope, which ties its work to
        // this view model's lifetime.
        viewModelScope.request({ api.getVideos(idIgreja) }, callback)
    }
}
