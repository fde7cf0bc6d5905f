/*
 * Checks church 340's ministries list, a ministry's detail screen and the social-project screen
 * under Robolectric against the stub server. Each test builds its activity through abre, which
 * puts the ministry or project id under DetailsMinistryActivity.ID_ARG when one is given. The test
 * then waits for the asynchronous data to fill the views and compares texts and the Intents the
 * activity started. One test stops the server to reach the error state and restarts it in finally,
 * so later tests still have a server.
 */
package com.jalrevio.ministries

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.ministries.presentation.activities.DetailsMinistryActivity
import com.jalrevio.ministries.presentation.activities.MinistriesActivity
import com.jalrevio.ministries.presentation.activities.SocialProjectActivity
import com.jalrevio.old.utils.Prefs
import com.jalrevio.stubserver.ChurchServer
import com.jalrevio.testing.freshServer
import com.jalrevio.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MinistriesScreensTest {

    @Before
    fun setUp() {
        freshServer()
        Prefs.idIgrejaSelecionada = 340
    }

    /**
     * Builds the activity T with an Intent and takes it through create, start and resume; when id
     * is null no extra is added, which is how the list screen is opened.
     */
    private inline fun <reified T : Activity> abre(id: Int? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        if (id != null) intent.putExtra(DetailsMinistryActivity.ID_ARG, id)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the given text view from each attached child, so it covers only the rows currently
     * laid out, in on-screen order.
     */
    private fun RecyclerView.linhas(id: Int) = (0 until childCount).map { getChildAt(it).texto(id) }
    /**
     * Pops the next started Intent and reduces it to the class name (or the action when there is
     * no component), the data URI and the id extra, defaulting to 0. Each call consumes one
     * Intent, so clicks and checks must alternate in order.
     */
    private fun Activity.abriu() = shadowOf(this).nextStartedActivity.let { Triple(it.component?.className ?: it.action, it.dataString, it.getIntExtra("id", 0)) }

    @Test
    fun listsTheChurchsMinistriesAndATapOpensOne() {
        val activity = abre<MinistriesActivity>()
        val lista = activity.findViewById<RecyclerView>(R.id.listaMinisterios)
        // Waits for exactly three rows; the expected names are in alphabetical order.
        waitUntil { lista.childCount == 3 }
        assertEquals(listOf("Ação Social", "Intercessão", "Ministério de Louvor"), lista.linhas(R.id.nomeMinisterio))
        lista.getChildAt(0).performClick()
        // Tapping the first row starts the detail activity with id 2 and no data URI.
        assertEquals(Triple(DetailsMinistryActivity::class.java.name, null, 2), activity.abriu())
    }

    @Test
    fun aMinistryShowsItsDetailsContactsAndSocialProjects() {
        val activity = abre<DetailsMinistryActivity>(2)
        val projetos = activity.findViewById<RecyclerView>(R.id.projetosSociais)
        // Waiting on the image drawable as well as the rows ensures the image load has finished,
        // not just the text.
        waitUntil { projetos.childCount == 2 && activity.findViewById<ImageView>(R.id.imagem).drawable != null }
        val campos = listOf(R.id.nome, R.id.responsavel, R.id.telefone, R.id.email, R.id.descricao).map { activity.window.decorView.texto(it) }
        assertEquals(listOf("Ação Social", "Helena Duarte", "+55 11 97777-2000", "acaosocial@churchapp.example", "Serve a cidade com amor e cuidado."), campos)
        assertEquals(listOf("Sopa Solidária", "Reforço Escolar"), projetos.linhas(R.id.nomeProjeto))

        activity.findViewById<View>(R.id.ligar).performClick()
        // The dial and email Intents carry the contact in their URI, so their id extra reads back
        // as the default 0.
        assertEquals(Triple(Intent.ACTION_DIAL, "tel:+55 11 97777-2000", 0), activity.abriu())
        activity.findViewById<View>(R.id.enviarEmail).performClick()
        assertEquals(Triple(Intent.ACTION_SENDTO, "mailto:acaosocial@churchapp.example", 0), activity.abriu())
        projetos.getChildAt(0).performClick()
        assertEquals(Triple(SocialProjectActivity::class.java.name, null, 1), activity.abriu())
    }

    @Test
    fun aNetworkErrorShowsTheViewModelsMessage() {
        // The server is stopped inside the test and restarted in finally, so a failing assertion
        // cannot leave later tests without it.
        ChurchServer.stop()
        try {
            val activity = abre<DetailsMinistryActivity>(2)
            val erro = activity.findViewById<TextView>(R.id.mensagemErro)
            waitUntil { erro.visibility == View.VISIBLE }
            assertEquals("Couldn't reach server. Check your internet connection.", erro.text.toString())
            // In the error state the content container is hidden, not merely covered by the
            // message.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.conteudo).visibility)
        } finally {
            freshServer()
        }
    }

    @Test
    fun aSocialProjectShowsItsTitleHtmlContentAndImages() {
        val activity = abre<SocialProjectActivity>(1)
        val imagens = activity.findViewById<ViewGroup>(R.id.imagens)
        waitUntil { imagens.childCount == 2 && (0..1).all { (imagens.getChildAt(it) as ImageView).drawable != null } }
        assertEquals("Sopa Solidária", activity.window.decorView.texto(R.id.titulo))
        val conteudo = activity.findViewById<TextView>(R.id.conteudo).text as Spanned
        assertEquals("Toda terça-feira servimos sopa a quem precisa.\nVoluntários são bem-vindos.", conteudo.toString())
        // single fails the test unless the rendered HTML has exactly one bold span.
        val negrito = conteudo.getSpans(0, conteudo.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("terça-feira", conteudo.subSequence(conteudo.getSpanStart(negrito), conteudo.getSpanEnd(negrito)).toString())
    }
}
