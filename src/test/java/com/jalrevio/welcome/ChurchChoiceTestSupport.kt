/*
 * Helpers for the church-choice tests: the app and its slug, the repository as the app builds it,
 * and a Resources shadow that turns on the Connect setting. Activity extensions wait for the
 * church list rows, feed a location to the screen's view model and confirm the choice on the
 * bottom sheet.
 */
package com.jalrevio.welcome

import android.content.res.Resources
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationResult
import com.jalrevio.app.AppModule
import com.jalrevio.old.activities.igreja.churchApi
import com.jalrevio.testing.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

val app get() = RuntimeEnvironment.getApplication()
val slug: String get() = app.getString(R.string.singleAppSlug)

/** The repository as the app builds it, with the build's settings (org replaced when given). */
fun listaIgrejaRepository(org: String? = null) = AppModule.provideBuildConfigInfo(app).let {
    // When org is given, copy replaces only that field of the build settings.
    ListaIgrejaRepository(churchApi(), if (org == null) it else it.copy(org = org))
}

/** A Connect build: the setting app_connect reads true. */
@Implements(Resources::class)
class ConnectBuild : ShadowResources() {
    @RealObject private lateinit var real: Resources

    @Implementation
    fun getBoolean(id: Int): Boolean = id == R.bool.app_connect || reflector(Original::class.java, real).getBoolean(id)

    @ForType(Resources::class)
    interface Original {
        @Direct fun getBoolean(id: Int): Boolean
    }
}

/** The list's rows once it shows [count] churches, laid out. */
fun AppCompatActivity.rows(count: Int): List<View> {
    val list = findViewById<RecyclerView>(R.id.listaIgrejasRecyclerview)
    // Waits until the adapter holds count items, then runs the looper 100 ms further so the rows
    // are laid out and have view holders.
    waitUntil { list.adapter!!.itemCount == count }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

fun View.rowText(id: Int) = findViewById<TextView>(id).text.toString()

/** The location reaches the screen's view model as the fused provider reports it. */
fun AppCompatActivity.reportLocation(lat: Double, lng: Double) =
    ViewModelProvider(this)[ListaIgrejasViewModel::class.java].provideLocationCallbackObject(slug)
        .onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = lat; longitude = lng })))

/** Confirms the church on the sheet, once shown. */
fun AppCompatActivity.confirmChoice() {
    val sheet = { supportFragmentManager.findFragmentByTag("confirmarIgrejaBottomSheet")?.view }
    // Waits for the bottom sheet's view, which appears only after the looper has run.
    waitUntil { sheet() != null }
    sheet()!!.findViewById<View>(R.id.botaoConfirmar).performClick()
}

