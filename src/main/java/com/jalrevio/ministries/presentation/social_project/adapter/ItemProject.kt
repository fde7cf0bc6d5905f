package com.jalrevio.ministries.presentation.social_project.adapter

/** What a row of SocialProjectAdapter shows: the project's name. */
data class ItemProject(val name: String?)
