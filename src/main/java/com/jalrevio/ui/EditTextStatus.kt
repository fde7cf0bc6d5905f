/*
 * Sent with each onChange call from addMaskToTextChangeListener so the three callbacks can be told
 * apart.
 */
package com.jalrevio.ui

/**
 * The TextWatcher callback that reported a text change: beforeTextChanged, onTextChanged or
 * afterTextChanged.
 */
enum class EditTextStatus {
    BEFORE_EDIT,
    ON_EDIT,
    AFTER_EDIT
}
