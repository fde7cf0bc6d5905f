package com.jalrevio.ministries.domain.model

import com.jalrevio.commons.utils.ImagemModel

/** A ministry's social project: its name, its content (HTML) and its images. */
data class SocialProject(
    val id: Int,
    val name: String?,
    val details: String?,
    val images: List<ImagemModel>?
)
