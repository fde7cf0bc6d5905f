package com.jalrevio.old.activities.conta

import java.io.Serializable

/**
 * The checked email handed to the sign-up screen (extra "VERIFY_EMAIL_BUNDLE"); isNewUser is false
 * when the email already has a platform account.
 */
data class VerifyEmailBundle(
    val email: String,
    val isNewUser: Boolean
) : Serializable
