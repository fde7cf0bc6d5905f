/*
 * Stores each setting under its Kotlin property name. Every var delegates to a ReadWriteProperty
 * built by preference, which reads with a typed SharedPreferences getter and writes through an
 * editor. int, boolean, string and json only choose the getter, the putter and the default; json
 * turns objects into Gson strings. Reading or writing before init throws, since preferences is
 * lateinit.
 */
package com.jalrevio.old.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.Usuario
import com.jalrevio.old.commom_prefs.Usuario360
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's stored settings and session, in one SharedPreferences file; objects are kept as JSON.
 * The application calls init before anything reads it.
 */
object Prefs {
    private lateinit var preferences: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        preferences = context.getSharedPreferences("jalrevio_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Renaming a property changes its key, so values saved under the old name are no longer read.
     */
    var idIgrejaSelecionada by int(0)
    var aceitouTermos by boolean(false)
    var infoIgreja by json<IgrejaInfo>()
    var user by json<Usuario360>()
    var usuario by json<Usuario>()
    var token by string()
    var refreshToken by string()
    var igrejaTelaInicial by string()
    var igrejaMostrarVideoFundo by boolean(false)
    var notificacaoAoVivo by boolean(true)
    var notificacaoEventos by boolean(true)
    var notificacaoNoticias by boolean(true)
    var primePushTopicoAll by boolean(false)
    var primePushTopicoNoticias by boolean(false)
    var primePushTopicoVideos by boolean(false)
    var primePushTopicoEventos by boolean(false)
    var primePushEmailToUnsubscribe by string()
    var birthdayTime by string()
    var birthdayTitle by string()
    var birthdayMessage by string()
    var forceUpdate by boolean(false)
    var notSeenReunionAnimation by boolean(true)
    var awnseredNotificationPermission by boolean(false)
    var idFamily by int(0)

    private fun int(default: Int) = preference({ getInt(it, default) }) { key, value: Int -> putInt(key, value) }

    private fun boolean(default: Boolean) =
        preference({ getBoolean(it, default) }) { key, value: Boolean -> putBoolean(key, value) }

    private fun string() = preference({ getString(it, null) }) { key, value: String? -> putString(key, value) }

    /**
     * reified keeps T at run time so Gson gets a class; assigning null puts a null string, which
     * removes the key, so it reads back as null.
     */
    private inline fun <reified T> json() = preference({ key ->
        getString(key, null)?.let { gson.fromJson(it, T::class.java) }
    }) { key, value: T? -> putString(key, value?.let { gson.toJson(it) }) }

    private fun <T> preference(
        read: SharedPreferences.(String) -> T,
        write: SharedPreferences.Editor.(String, T) -> Unit
    ) = object : ReadWriteProperty<Prefs, T> {
        // The key is property.name; for example, token reads the entry "token".
        override fun getValue(thisRef: Prefs, property: KProperty<*>): T = preferences.read(property.name)

        override fun setValue(thisRef: Prefs, property: KProperty<*>, value: T) {
            // apply writes to disk in the background, but the next read already sees the new value
            // in memory.
            preferences.edit().apply { write(property.name, value) }.apply()
        }
    }
}
