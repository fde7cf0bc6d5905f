/*
 * Two values, ADD and EDIT, for which mode the register screen is in.
 */
package com.jalrevio.kids.ui.feature.register_kid.presentation.viewmodel

enum class RegisterScreenState { ADD, EDIT }
