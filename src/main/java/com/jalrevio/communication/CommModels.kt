/*
 * Maps the server's communication items into what the list and detail screens show. toCommItems
 * turns a Comunicado into a CommItem row. toCommDetail turns it into a CommDetailsData, taking the
 * screen title from PrefsTitle by the kind's module code and building the share link from the
 * kind's path. Both read dates in the server's form and show them in data_format.
 */
package com.jalrevio.communication

import android.content.Context
import com.jalrevio.commons.extension.formatDataToString
import com.jalrevio.commons.utils.ImagemModel
import com.jalrevio.commons.utils.PrefsTitle
import com.jalrevio.commons.utils.ValidationUtil
import com.jalrevio.communication.devotional.Attachment
import com.jalrevio.old.utils.Prefs

/**
 * The kinds of communication: the home menu's module code (for the screens' titles) and the
 * path of the kind on the server and in the shared links.
 */
enum class TipoComunicacao(val modulo: String, val caminho: String) {
    /**
     * modulo is the key looked up in PrefsTitle, and caminho is the path segment of the shared
     * link.
     */
    NOTICIAS("INPCAPP_NOTICIAS", "noticias"),
    DEVOCIONAIS("INPCAPP_DEVOCIONAL", "devocionais"),
    EBD("INPCAPP_EBD", "ebd"),
    PUBLICACOES("INPCAPP_PUBLICACAO", "publicacoes")
}

/**
 * A news item, devotional, EBD lesson or publication as the server sends it. texto and html are
 * HTML (html is a block shown in a web view); data is as in "2024-03-10T19:30:00".
 */
data class Comunicado(
    val id: Int,
    val slug: String?,
    val titulo: String?,
    val data: String?,
    val texto: String?,
    val html: String?,
    val imagens: List<ImagemModel>?,
    val tags: List<String>?,
    val anexos: List<Attachment>?
)

/** A row of a communication list; primaryKey (the slug, else the id) opens its item. */
data class CommItem(
    val primaryKey: String,
    val title: String?,
    val date: String?,
    val image: String?,
    val tags: List<String>
)

/** What a list screen shows: its title and its rows. */
data class CommListData(
    val toolbarTitle: String?,
    val list: List<CommItem>?
)

/** What a detail screen shows; webviewUrl holds the HTML block, "" when there is none. */
data class CommDetailsData(
    val toolbarTitle: String?,
    val images: List<ImagemModel>,
    val date: String?,
    val title: String?,
    val text: String?,
    val sharedMessage: String?,
    val attachment: List<Attachment>,
    val tags: List<String>,
    val webviewUrl: String
)

/**
 * With no slug the id is used instead, so id 42 gives "42".
 */
private val Comunicado.primaryKey: String get() = slug ?: id.toString()

fun List<Comunicado>.toCommItems(context: Context): List<CommItem> = map {
    /**
     * Only the first image is used, a date that does not parse gives null, and null tags give an
     * empty list.
     */
    CommItem(it.primaryKey, it.titulo, it.data?.formatDataToString(context), it.imagens?.firstOrNull()?.url, it.tags.orEmpty())
}

/**
 * The item as its screen shows it, under the module's title. The shared message is the title and
 * the item's page on the church's site (the staging host for the staging build, appId).
 */
fun Comunicado.toCommDetail(tipo: TipoComunicacao, context: Context, appId: Int): CommDetailsData {
    val host = if (ValidationUtil.isHomologation(appId)) "appstage.example" else "apphost.example"
    // The link joins the church's codigo from Prefs, the host, the kind's path and the key, so
    // DEVOCIONAIS with the slug "pascoa" ends in /devocionais/pascoa.
    val link = "https://${Prefs.infoIgreja?.codigo}.$host/${tipo.caminho}/$primaryKey"
    // A title the home screen has not loaded shows as "", and a null HTML block gives "".
    return CommDetailsData(
        toolbarTitle = PrefsTitle.getTitleForModule(tipo.modulo),
        images = imagens.orEmpty(),
        date = data?.formatDataToString(context),
        title = titulo,
        text = texto,
        sharedMessage = context.getString(R.string.comunicacao_compartilhar, titulo.orEmpty(), link),
        attachment = anexos.orEmpty(),
        tags = tags.orEmpty(),
        webviewUrl = html.orEmpty()
    )
}

/**
 * Gives the same result as toCommItems.
 */
fun List<Comunicado>.newsListToItemList(context: Context): List<CommItem> = toCommItems(context)

/**
 * toCommDetail with the news kind.
 */
fun newsToCommDetail(noticia: Comunicado, context: Context, appId: Int): CommDetailsData =
    noticia.toCommDetail(TipoComunicacao.NOTICIAS, context, appId)
