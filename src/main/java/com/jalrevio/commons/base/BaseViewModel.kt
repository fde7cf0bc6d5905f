/*
 * The common parent of the app's view models; it adds nothing to ViewModel.
 */
package com.jalrevio.commons.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
