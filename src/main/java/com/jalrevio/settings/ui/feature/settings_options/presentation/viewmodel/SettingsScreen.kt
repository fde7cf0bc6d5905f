/*
 * Chosen by SettingsActivity on creation and stored in the view model's settingsState.
 */
package com.jalrevio.settings.ui.feature.settings_options.presentation.viewmodel

/**
 * The kind of build the settings screen serves: APP_LIST when the church is chosen from a list
 * (One or Connect build), so it can be changed; SINGLE_CHURCH for a fixed-church build.
 */
enum class SettingsScreen {
    APP_LIST,
    SINGLE_CHURCH
}
