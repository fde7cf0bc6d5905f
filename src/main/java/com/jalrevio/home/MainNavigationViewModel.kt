/*
 * Loads the menu items through GetMenuItemsUseCase and derives the donation URL from them.
 * getMenuItems runs in viewModelScope; it stores the list, posts it to menuItemsLiveData, and only
 * then sets urlDonation. Code reading urlDonation must wait for the returned Job.
 */
package com.jalrevio.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.main.ItemMenu
import com.jalrevio.old.common.isPlatformUrl
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class MainNavigationViewModel @Inject constructor(
    private val getMenuItemsUseCase: GetMenuItemsUseCase,
) : ViewModel() {

    var menuItemsList = emptyList<ItemMenu>()
    val menuItemsLiveData = MutableLiveData<List<ItemMenu>>()

    var urlDonation = ""

    fun getMenuItems(): Job = viewModelScope.launch {
        menuItemsList = getMenuItemsUseCase.invoke()
        menuItemsLiveData.postValue(menuItemsList)

        // A non-empty external gateway URL from Prefs wins. Otherwise the first item coded
        // "INPCAPP_DOACOES" with a non-empty url is used, and an empty string is used otherwise.
        urlDonation =
            if (Prefs.infoIgreja?.urlGatewayPagamentoExterno.isNullOrEmpty()) menuItemsList.firstOrNull { it.codigo == "INPCAPP_DOACOES" }?.url.isNullOrEmpty()
                .let { isEmpty ->
                    if (!isEmpty)
                        menuItemsList.find { it.codigo == "INPCAPP_DOACOES" }?.url!!
                    else ""
                }
            else Prefs.infoIgreja?.urlGatewayPagamentoExterno!!

        if(Prefs.user != null) {
            // Only a logged-in user with a platform URL gets the user id and token appended as
            // query parameters.
            if (isPlatformUrl(urlDonation))
                urlDonation += "?user=${Prefs.user?.id}&token=${Prefs.token}"
        }

    }


}
