/*
 * Holds the detail screen of one ministry as a single BaseState LiveData and derives every
 * displayed text, flag and visibility from it with map. getDetailMinistryById collects the use
 * case flow in viewModelScope and replaces that state on each loading, success or error emission,
 * so all derived values recompute together. The dial and email actions read the current values of
 * the derived telephone and email LiveData and publish them as Event objects for the screen to act
 * on.
 */
package com.jalrevio.ministries.presentation.church_ministries.details_ministry

import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.extension.handleOpt
import com.jalrevio.commons.utils.Resource
import com.jalrevio.ministries.domain.model.Ministry
import com.jalrevio.ministries.domain.use_case.church_ministries.MinistryByIdUseCase
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.extensions.Event
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import javax.inject.Inject

@HiltViewModel
class DetailsMinistryViewModel @Inject constructor(
   private val ministryByIdUseCase: MinistryByIdUseCase
) : BaseViewModel() {

    val stateDetailMinistry = MutableLiveData<BaseState<Ministry>>()

    //helpers
    val showLoading = stateDetailMinistry.map { it.isLoading }
    val showMessageError = stateDetailMinistry.map { it.error.isNotBlank() }
    /**
     * A dialog is chosen by exact match on the error text: this exact message opens the internet
     * dialog, and any other non-blank message opens the unexpected-error dialog below. A blank
     * error opens neither.
     */
    val showInternetErrorDialog =
        stateDetailMinistry.map { it.error == "Couldn't reach server. Check your internet connection." }
    val showUnexpectedErrorDialog =
        stateDetailMinistry.map { it.error.isNotBlank() && it.error != "Couldn't reach server. Check your internet connection." }

    val title = stateDetailMinistry.map { it.data?.name.handleOpt() }
    val responsible = stateDetailMinistry.map { it.data?.responsible.handleOpt() }
    val telephone = stateDetailMinistry.map { it.data?.telephone.handleOpt() }
    val email = stateDetailMinistry.map { it.data?.email.handleOpt() }
    val image = stateDetailMinistry.map { it.data?.imageName.handleOpt() }
    val description =
        stateDetailMinistry.map {
            // The details field is parsed as HTML in compact mode and then trimmed, so whitespace
            // left by the markup does not pad the shown text.
            HtmlCompat.fromHtml(
                it.data?.details.handleOpt(),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            ).trim()
        }

    //VISIBILITY
    val showLayout = stateDetailMinistry.map { it.data != null }
    /**
     * The contact section is shown if any one of responsible, email or telephone has non-blank
     * text. For example, a ministry with only a telephone number still shows it.
     */
    val hasResponsible = stateDetailMinistry.map {
        it.data?.responsible?.isNotBlank()
            .handleOpt() || it.data?.email?.isNotBlank().handleOpt() || it.data?.telephone?.isNotBlank()
            .handleOpt()
    }
    val hasEvents = stateDetailMinistry.map { it.data?.events?.isNotEmpty().handleOpt() }
    val hasSocialProjects =
        stateDetailMinistry.map { it.data?.socialProjects?.isNotEmpty().handleOpt() }

    //COMMUNICATE RESPONSIBLE
    private val _dialTelResponsible = MutableLiveData<Event<String>>()
    val dialTelResponsible: LiveData<Event<String>> = _dialTelResponsible

    private val _sendEmailResponsible = MutableLiveData<Event<String>>()
    val sendEmailResponsible: LiveData<Event<String>> = _sendEmailResponsible

    /**
     * The token and church id are read from Prefs when this is called. Each call launches a new
     * flow collection in viewModelScope.
     */
    fun getDetailMinistryById(idMinistry: Int) =
        ministryByIdUseCase.invoke(
            token = Prefs.token.handleOpt(),
            churchId = Prefs.idIgrejaSelecionada,
            ministryId = idMinistry
        ).onEach { resource ->
            when (resource) {
                is Resource.Loading -> {
                    stateDetailMinistry.value = BaseState(isLoading = true)
                }
                is Resource.Success -> {
                    stateDetailMinistry.value = BaseState(isLoading = false, data = resource.data)
                }
                is Resource.Error -> {
                    // If the message is null, the generic text keeps error non-blank, so the
                    // unexpected-error dialog still opens.
                    stateDetailMinistry.value =
                        BaseState(
                            isLoading = false,
                            error = resource.message ?: "An unexpected error occurred"
                        )
                }
            }
        }.launchIn(viewModelScope)


    fun dialResponsible() {
        // A mapped LiveData only holds a value once something has observed it, so this reads the
        // telephone last shown by the screen.
        _dialTelResponsible.value = Event(telephone.value.handleOpt())
    }

    fun sendEmailToResponsible() {
        _sendEmailResponsible.value = Event(email.value.handleOpt());
    }
}
