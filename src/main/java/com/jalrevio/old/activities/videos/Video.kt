package com.jalrevio.old.activities.videos

/** One of the church's videos: videoId is a YouTube id, or a Vimeo one when isVimeo. date as the server sends it. */
data class Video(
    val videoId: String?,
    val isVimeo: Boolean,
    val title: String?,
    val coverLink: String?,
    val date: String?
)
