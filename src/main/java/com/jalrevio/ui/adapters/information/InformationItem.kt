/*
 * Holds one row's data for InformationAdapter, including its click action.
 */
package com.jalrevio.ui.adapters.information

data class InformationItem(
    val title: String,
    val description: String,
    val icon: Int,
    val button: Boolean = false,
    val clickFunction: () -> Unit
)
