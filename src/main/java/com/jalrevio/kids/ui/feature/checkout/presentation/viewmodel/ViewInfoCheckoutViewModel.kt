/*
 * Loads a kid's check-in details, turns them into display strings for a checkout screen, and posts
 * the checkout. getCheckinInfo collects the use case's Loading, Success and Error resources into
 * stateGetCheckinInfo. On success it calls setupBindingData, which reads that state and fills the
 * bound LiveData fields. The translation and format strings are read only at that moment, so they
 * must be set before the data arrives. postCheckout runs separately and reports through
 * statePostCheckout.
 */
package com.jalrevio.kids.ui.feature.checkout.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.jalrevio.commons.base.BaseState
import com.jalrevio.commons.base.BaseViewModel
import com.jalrevio.commons.extension.getDate
import com.jalrevio.commons.utils.NetworkData
import com.jalrevio.commons.utils.Resource
import com.jalrevio.commons.utils.ValidateDate
import com.jalrevio.kids.data.model.Checkin
import com.jalrevio.kids.data.model.Checkout
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.ui.feature.checkout.domain.use_case.GetCheckinInfoUseCase
import com.jalrevio.kids.ui.feature.checkout.domain.use_case.PostCheckoutUseCase
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class ViewInfoCheckoutViewModel @Inject constructor(
    private val prefs: Prefs,
    private val getCheckinInfoUseCase: GetCheckinInfoUseCase,
    private val postCheckoutUseCase: PostCheckoutUseCase
): BaseViewModel() {

    var kidFromActivity: Kid? = null

    val stateGetCheckinInfo = MutableLiveData<BaseState<NetworkData<Checkin>>>(BaseState())
    val statePostCheckout = MutableLiveData<BaseState<NetworkData<Checkout>>>(BaseState())

    /**
     * Both mappings read the same isLoading flag, so for any state exactly one of showLoader and
     * showData is true.
     */
    val showLoader: LiveData<Boolean> = stateGetCheckinInfo.map { it.isLoading}
    val showData: LiveData<Boolean> = stateGetCheckinInfo.map { !it.isLoading}

    /**
     * These strings are used only inside setupBindingData and the formatters, so values assigned
     * after check-in data has loaded do not show until the next load. dateFormat is a
     * SimpleDateFormat pattern for the ticket date.
     */
    var dateFormat: String = " "
    var ageTranslationSingular: String = " "
    var ageTranslationPlural: String = " "
    var phoneTranslation: String = " "
    var emailTranslation: String = " "

    //Binding data from screen
    val kidName = MutableLiveData<String>()
    val kidAgeAndRoom = MutableLiveData<String>()
    val kidProfilePhoto = MutableLiveData<String>()
    val responsableName = MutableLiveData<String>()
    val responsablePhone = MutableLiveData<String>()
    val responsableMail = MutableLiveData<String>()
    val responsableProfilePhoto = MutableLiveData<String>()
    val ticketCode = MutableLiveData<String>()
    val ticketDate = MutableLiveData<String>()
    val ticketCheckinHour = MutableLiveData<String>()
    val ticketCheckoutHour = MutableLiveData<String>()

    //Use case operations
    fun getCheckinInfo(kid: Kid) = getCheckinInfoUseCase(prefs.token ?: "", prefs.idFamily, kid.id!!).onEach { resource ->

        when (resource) {
            is Resource.Loading -> {
                stateGetCheckinInfo.value = BaseState(isLoading = true)
            }
            is Resource.Success -> {
                // The state is stored before setupBindingData runs because that method reads
                // stateGetCheckinInfo.value instead of taking the data as an argument.
                stateGetCheckinInfo.value = BaseState(data = resource.data)
                setupBindingData()
            }
            is Resource.Error -> {
                // Setting isLoading to false here makes showData true even though there is no data
                // to bind.
                stateGetCheckinInfo.value = BaseState(isLoading = false, error = resource.message ?: "An unexpected error occurred")
            }
        }
    }.launchIn(viewModelScope)
    /**
     * Each call starts a new collection in viewModelScope, so repeated calls run side by side and
     * each one updates statePostCheckout.
     */
    fun postCheckout(checkinId: Int) = postCheckoutUseCase(prefs.token ?: "",  checkinId).onEach { resource ->

        when (resource) {
            is Resource.Loading -> {
                statePostCheckout.value = BaseState(isLoading = true)
            }
            is Resource.Success -> {
                statePostCheckout.value = BaseState(data = resource.data)
            }
            is Resource.Error -> {
                statePostCheckout.value = BaseState(isLoading = false, error = resource.message ?: "An unexpected error occurred")
            }
        }
    }.launchIn(viewModelScope)

    //Checkin information
    fun setupBindingData() {
        // If the success carried no check-in, nothing is bound and the fields keep their earlier
        // values.
        stateGetCheckinInfo.value?.data?.data?.let { checkinData ->
            kidName.value = listOfNotNull(checkinData.kid.name, checkinData.kid.lastName).joinToString(" ")

            val age = getKidAge(checkinData.kid)
            // Only an age that parses to exactly 1 gets the singular word. An empty age, which
            // comes from a missing birth date, fails toIntOrNull and gets the plural. For example,
            // age "1" with room "Blue" gives "1 <singular> - BLUE".
            if (age.toIntOrNull() == 1) {
                kidAgeAndRoom.value = "${age} ${ageTranslationSingular} - ${checkinData.roomSession.name}".uppercase(Locale.ROOT)
            } else {
                kidAgeAndRoom.value = "${age} ${ageTranslationPlural} - ${checkinData.roomSession.name}".uppercase(Locale.ROOT)
            }
            kidProfilePhoto.value = checkinData.kid.image?.url

            responsableName.value = listOfNotNull(prefs.usuario?.nome, prefs.usuario?.sobrenome).joinToString(" ")
            responsablePhone.value = "${phoneTranslation}: ${Prefs.usuario?.telefone}".uppercase(Locale.ROOT)
            responsableMail.value = "${emailTranslation}: ${checkinData.responsable.user.email}".uppercase(Locale.ROOT)
            responsableProfilePhoto.value = checkinData.responsable.photo?.url

            ticketCode.value = checkinData.code
            ticketDate.value = formatCheckinDate(checkinData.createdAt)
            ticketCheckinHour.value = formatCheckinHour(checkinData.createdAt)
            // At this point only the check-in has happened, so the checkout hour is shown as a
            // dash.
            ticketCheckoutHour.value =  "-"
        }
    }

    //Data format
    private fun getKidAge(kid: Kid): String {
        return if (kid.birthDate != null){
            // The birth date must match the offset-bearing pattern. The computed age is returned
            // as text so that a missing birth date can be represented by an empty string.
            ValidateDate.calculateAge(getDate(kid.birthDate, "yyyy-MM-dd'T'HH:mm:ssZ")).toString()
        } else{
            ""
        }
    }
    private fun formatCheckinDate(createdAt: String?): String {
        // A new formatter is built on every call because dateFormat can change. The device's
        // default time zone converts the offset in createdAt to local time.
        val dateFormatManager = SimpleDateFormat(dateFormat, Locale.getDefault())
        dateFormatManager.timeZone = TimeZone.getDefault()

        return dateFormatManager.format(getDate(createdAt, "yyyy-MM-dd'T'HH:mm:ssZ"))
    }
    private fun formatCheckinHour(createdAt: String?): String {
        // The time uses 24-hour hours with seconds, in the same local zone as the ticket date, so
        // the two always agree on the day.
        val dateFormatManager = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        dateFormatManager.timeZone = TimeZone.getDefault()

        return dateFormatManager.format(getDate(createdAt, "yyyy-MM-dd'T'HH:mm:ssZ"))
    }
}
