package com.jalrevio.ministries.domain.model

/**
 * One of the church's ministries: its name, the person responsible and how to reach them, its
 * image, its description (HTML), and its events and social projects (on the ministry's own page).
 */
data class Ministry(
    val id: Int,
    val name: String?,
    val responsible: String?,
    val telephone: String?,
    val email: String?,
    val imageName: String?,
    val details: String?,
    val events: List<Any>?,
    val socialProjects: List<SocialProject>?
)
