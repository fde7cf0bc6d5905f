package com.jalrevio.ui.components

/**
 * What UserPhotoComponent shows: image is the URL loaded into the photo, name gives the initials
 * shown when that load fails.
 */
data class UserData(
    val image: String?,
    val name: String?
)
