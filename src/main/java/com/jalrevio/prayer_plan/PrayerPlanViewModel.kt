/*
 * Loads and changes the member's purposes and the church's prayer requests through API, keeping
 * both in LiveData that the plan screens observe. Loads and deletion go through request. save and
 * checkIn go through answer, which merges the returned purpose into purposes and reports either
 * the purpose or an error message. Every purpose call sends the stored token as a Bearer header.
 */
package com.jalrevio.prayer_plan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrevio.old.activities.igreja.request
import com.jalrevio.old.activities.oracoes.Oracao
import com.jalrevio.old.api.API
import com.jalrevio.old.common.fetchErrorMessage
import com.jalrevio.old.utils.Prefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The plan's state, shared by its screens: the member's purposes (the server's, with their
 * computed day and progress) and the church's prayer requests. Callbacks run on the main thread.
 */
@HiltViewModel
class PrayerPlanViewModel @Inject constructor(private val api: API) : ViewModel() {

    /**
     * A getter, so each call reads the token stored at that moment.
     */
    private val bearer get() = "Bearer ${Prefs.token}"

    /** Newest first; empty when signed out or unreachable. */
    val purposes = MutableLiveData<List<Purpose>>()
    val prays = MutableLiveData<List<Oracao>>()

    fun purpose(id: Int): Purpose? = purposes.value?.firstOrNull { it.id == id }

    /**
     * A null answer becomes an empty list, so observers always receive a list.
     */
    fun loadPurposes() = viewModelScope.request({ api.getPropositos(bearer) }) { purposes.value = it ?: emptyList() }

    fun loadPrays() =
        viewModelScope.request({ api.getOracoes(Prefs.idIgrejaSelecionada) }) { prays.value = it ?: emptyList() }

    /** Creates the purpose (id null) or edits it; calls back with it, or with null and the server's reason. */
    fun save(
        id: Int?,
        titulo: String,
        dias: Int,
        lembrete: Boolean,
        horaLembrete: String?,
        callback: (Purpose?, String?) -> Unit
    ) = answer(callback) {
        if (id == null) api.criarProposito(bearer, titulo, dias, lembrete, horaLembrete)
        else api.editarProposito(bearer, id, titulo, dias, lembrete, horaLembrete)
    }

    /** Today's check-in; a repeated one is refused by the server, whose reason is called back. */
    fun checkIn(id: Int, callback: (Purpose?, String?) -> Unit) = answer(callback) { api.fazerCheckIn(bearer, id) }

    fun delete(id: Int, callback: (Boolean) -> Unit) =
        viewModelScope.request({ api.excluirProposito(bearer, id).isSuccessful }) { deleted ->
            if (deleted == true) purposes.value = purposes.value.orEmpty().filter { it.id != id }
            callback(deleted == true)
        }

    /** Runs a call that answers a purpose, puts that purpose in the list and calls back. */
    private fun answer(callback: (Purpose?, String?) -> Unit, call: suspend () -> Purpose) {
        viewModelScope.launch {
            try {
                val purpose = call()
                val others = purposes.value.orEmpty().filter { it.id != purpose.id }
                // If removing the id left the size unchanged, the purpose is new and goes first.
                // For example, for ids [3, 2], an answer with id 4 gives [4, 3, 2], while an
                // answer with id 2 replaces it where it stands.
                purposes.value = if (others.size == purposes.value.orEmpty().size) listOf(purpose) + others
                else purposes.value.orEmpty().map { if (it.id == purpose.id) purpose else it }
                callback(purpose, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                // HTTP errors pass the server's message; any other failure calls back with two
                // nulls.
                callback(null, e.fetchErrorMessage())
            } catch (e: Exception) {
                callback(null, null)
            }
        }
    }
}
