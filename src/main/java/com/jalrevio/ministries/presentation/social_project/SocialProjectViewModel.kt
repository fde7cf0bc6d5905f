/*
 * Loads one social project through the use case and exposes its state as LiveData for the screen.
 * getSocialProjectById collects the use case flow in viewModelScope and writes a new BaseState
 * into stateSocialProject for each Loading, Success or Error emission. Every other LiveData except
 * density is a map over that one source, so they all update together from the latest emission.
 */
package com.jalrevio.ministries.presentation.social_project

import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.extension.handleOpt
import com.jalrevio.commons.utils.Resource
import com.jalrevio.ministries.domain.model.SocialProject
import com.jalrevio.ministries.domain.use_case.social_project.SocialProjectByIdUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import javax.inject.Inject

@HiltViewModel
class SocialProjectViewModel @Inject constructor(
    private val socialProjectByIdUseCase: SocialProjectByIdUseCase
) : BaseViewModel() {

    /**
     * Each assignment replaces the whole state rather than merging into it, so the derived flags
     * below reflect only the most recent emission.
     */
    val stateSocialProject  = MutableLiveData<BaseState<SocialProject?>>()
    val showLoading        = Transformations.map(stateSocialProject){it.isLoading}
    val showMessageError   = Transformations.map(stateSocialProject){!it.error.isBlank()}
    /**
     * Errors are split by an exact string match. The connectivity message turns on the internet
     * dialog, and any other non-blank error turns on the unexpected dialog, so both dialogs are
     * never true at once.
     */
    val showInternetErrorDialog   = Transformations.map(stateSocialProject){
        it.error == "Couldn't reach server. Check your internet connection."
    }
    val showUnexpectedErrorDialog   = Transformations.map(stateSocialProject){
        !it.error.isBlank() && it.error != "Couldn't reach server. Check your internet connection."
    }

    var density: MutableLiveData<Float> = MutableLiveData()
    val title           = Transformations.map(stateSocialProject){it.data?.name.handleOpt()  }
    val content         = Transformations.map(stateSocialProject){
        // The details are parsed as HTML in compact mode, and trim removes surrounding whitespace
        // that the conversion can leave, such as trailing newlines.
        HtmlCompat.fromHtml(it.data?.details.handleOpt(), HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
    }
    val hasImages       = Transformations.map(stateSocialProject){it.data?.images?.isNotEmpty().handleOpt() }

    /**
     * Returns the Job so the caller can cancel it. Each call launches its own collection in
     * viewModelScope.
     */
    fun getSocialProjectById(idProject: Int): Job {
       return socialProjectByIdUseCase.invoke(
               token = Prefs.token.handleOpt(),
               idIgreja = Prefs.idIgrejaSelecionada,
               idProject = idProject
       ).onEach { state ->

           when(state){

               is Resource.Loading -> {
                   stateSocialProject.value = BaseState(isLoading = true)
               }
               is Resource.Success -> {
                   stateSocialProject.value = BaseState(isLoading = false, data = state.data)
               }
               is Resource.Error   -> {
                   // An Error with a null message falls back to the generic text. That text
                   // differs from the connectivity message, so it routes to the unexpected-error
                   // dialog.
                   stateSocialProject.value = BaseState(
                       isLoading = false,
                       error = state.message ?: "An unexpected error occurred")
               }

           }
       }.launchIn(viewModelScope)
    }
}
