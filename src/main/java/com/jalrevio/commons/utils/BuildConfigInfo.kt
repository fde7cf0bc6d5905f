package com.jalrevio.commons.utils

/**
 * The build's fixed values: the church id of a single-church build, the app's name, version and
 * package, the organisation slug of a One build ("" otherwise), and the two server URLs.
 */
data class BuildConfigInfo(
    val id: Int,
    val appName: String,
    val versionName: String,
    val applicationId: String,
    val org: String,
    val domainUrl: String,
    val pushApiUrl: String
)
