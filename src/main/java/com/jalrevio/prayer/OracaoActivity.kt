/*
 * Shows one prayer, fetched by the id passed in the intent, and lets a logged-in user mark it as
 * prayed for and post comments on it. Setup waits for the user view model's token refresh, then
 * initOracao loads the prayer behind a loading dialog and fills the card, the comment list and the
 * click handlers from that single response. The like and comment handlers keep their state in the
 * activity: curtidas holds the count on screen, and mensagens is the list that new comments are
 * prepended to before the adapter is rebuilt. Both handlers need Prefs.user with a non-zero id, or
 * they show the login dialog instead.
 */
package com.jalrevio.prayer

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.activities.oracoes.Mensagem
import com.jalrevio.old.activities.oracoes.MensagemAdapter
import com.jalrevio.old.activities.oracoes.OracaoViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.prayer.databinding.ActivityOracaoBinding
import com.jalrevio.ui.dialogs.LoadingDialog
import com.jalrevio.ui.jalrevioFailureToast
import com.jalrevio.ui.jalrevioSuccessToast
import com.jalrevio.ui.item_decorator.VerticalMarginItemDecorator
import com.jalrevio.welcome.showDialogLogin
import org.jetbrains.anko.share

class OracaoActivity : BaseActivity() {

    val oracaoViewModel: OracaoViewModel by viewModels()
    private val usuarioViewModel: UsuarioViewModel by viewModels()

    /**
     * Count shown in numeroDeOracoes; it is set from the response, then raised locally by one per
     * like callback, without reloading.
     */
    private var curtidas = 0
    /**
     * Comment list that enviarMensagem prepends to; it is replaced by the response's list once the
     * prayer loads.
     */
    private var mensagens: MutableList<Mensagem>? = ArrayList()
    private var mensagemObj: Mensagem? = null

    /**
     * Resource flag; when it is false, initCheck hides the count and the like button.
     */
    private val mostrarOrando: Boolean by lazy { resources.getBoolean(R.bool.mostrar_orando) }
    val loading: LoadingDialog by lazy { LoadingDialog(this) }
    /**
     * Lazy, so the first access in setContentView inflates it and every later access returns that
     * same binding.
     */
    val binding: ActivityOracaoBinding by lazy { ActivityOracaoBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Toolbar setup, loading and the checks all run inside the refresh callback, so nothing is
        // requested before it fires.
        usuarioViewModel.refreshToken {

            binding.toolbar.toolbarTitle = getString(R.string.oracao_titulo)
            binding.toolbar.setNavigationOnClickListener { finish() }

            initOracao()
            initCheck()
        }
    }

    private fun initCheck() {
        if (!mostrarOrando) {
            binding.numeroDeOracoes.visibility = View.GONE
            binding.curtirOracao.visibility = View.GONE
        }
    }

    private fun initOracao() {

        // -1 goes to getOracao when the intent has no externalId extra; when present, the extra
        // must hold an Int for the cast.
        var idOracao = -1
        if (intent.hasExtra("externalId")) {
            idOracao = intent.getSerializableExtra("externalId") as Int
        }

        loading.show(getString(R.string.oracao_carregando))

        oracaoViewModel.getOracao(this, idOracao, Prefs.idIgrejaSelecionada) { oracao ->
            loading.dismiss()
            if (oracao != null) {

                // An empty reason is hidden for every user except the one whose id equals the
                // creator's; a non-empty reason is filled in and its layout is not touched,
                // whoever is viewing.
                if (oracao.motivo.isNullOrEmpty()) {
                    // Mostra o motivo apenas para o criador da oração
                    if (Prefs.user?.id != oracao.idUsuario) {
                        binding.itemOracao.layoutMotivo.visibility = View.GONE
                    }
                } else {
                    binding.itemOracao.motivoOracao.text = oracao.motivo
                }

                // A null message is not equal to "", so it takes the first branch.
                if (oracao.mensagem != "") {
                    binding.itemOracao.oracao.text = oracao.mensagem
                } else {
                    binding.itemOracao.oracao.visibility = View.GONE
                }

                binding.itemOracao.nome.text = oracao.nome

                if (oracao.imageName?.isNotEmpty() == true) {
                    binding.itemOracao.cardImage.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(oracao.imageName)
                        .centerCrop()
                        .placeholder(com.jalrevio.ui.R.drawable.bg_gradiente_mural_oracao)
                        .into(binding.itemOracao.imagem)
                } else {
                    binding.itemOracao.cardImage.visibility = View.GONE
                }


                // The card's own counters are hidden; this screen shows the count in
                // numeroDeOracoes instead.
                binding.itemOracao.numeroDeCurtida.visibility = View.GONE
                binding.itemOracao.numeroDeMensagens.visibility = View.GONE
                binding.itemOracao.drawableCurtidas.visibility = View.GONE
                binding.itemOracao.drawableMensagens.visibility = View.GONE

                binding.itemOracao.shareButton.visibility = View.VISIBLE
                binding.itemOracao.shareButton.setOnClickListener {
                    val text = getString(R.string.oracao_compartilhar_msg, oracao.nome, Prefs.infoIgreja?.urlAppleStore, Prefs.infoIgreja?.urlGooglePlay)
                    share(text)
                }

                // An empty list is swapped for a new ArrayList and null stays null; with null, a
                // later enviarMensagem adds nothing to the list.
                mensagens = oracao.mensagens
                if (mensagens != null) {
                    if (mensagens!!.isEmpty()) {
                        mensagens = ArrayList()
                    }
                }

                binding.recyclerMensagens.layoutManager = LinearLayoutManager(this)
                    binding.recyclerMensagens.addItemDecoration(
                        VerticalMarginItemDecorator(
                            resources.getDimensionPixelSize(R.dimen.margin_large),
                            resources.getDimensionPixelSize(R.dimen.margin_small),
                            resources.getDimensionPixelSize(R.dimen.margin_medium)
                    )
                )

                // Visibility is decided from the response's list, not from the field set above.
                val mensagens = oracao.mensagens
                if (!mensagens.isNullOrEmpty()) {
                    binding.recyclerMensagens.adapter = oracao.mensagens?.let { MensagemAdapter(this, it) }
                    binding.recyclerMensagens.visibility = View.VISIBLE
                    binding.msgNoComment.visibility = View.GONE
                } else {
                    binding.recyclerMensagens.visibility = View.GONE
                    binding.msgNoComment.visibility = View.VISIBLE
                }

                // Empty input is ignored. The id sent is the intent's idOracao, while the like
                // uses oracao.id.
                binding.btnEnviarComentario.setOnClickListener {
                    if (binding.comentarioEnviar.fieldValue.toString().isNotEmpty()) {
                        enviarMensagem(idOracao, binding.comentarioEnviar.fieldValue.toString())
                    }
                }

                // Shows the prayed icon when the current user appears in orando; it stops at the
                // first match and never hides the icon.
                for (orando in oracao.orando ?: emptyList()) {
                    val user = Prefs.user
                    if (user != null && orando.idUsuario == user.id) {
                        binding.drawableCurtida.visibility = View.VISIBLE
                        break
                    }
                }

                // For example, an orando list of 3 entries gives curtidas 3 and the text from
                // R.string.oracoes with "3"; a null list gives 0.
                curtidas = oracao.orando?.size ?: 0
                binding.numeroDeOracoes.text =
                    if (curtidas == 0) getString(R.string.oracoes, "0")
                    else getString(R.string.oracoes, "$curtidas")

                binding.curtirOracao.setOnClickListener {
                    enviarCurtida((oracao.id))
                }
            } else {
                // With no prayer returned, the activity shows an error toast and closes.
                jalrevioFailureToast(getString(R.string.oracao_erro))
                finish()
            }
        }
    }

    private fun enviarCurtida(oracaoId: Int) {
        // A null user or a user id of 0 counts as not logged in.
        if (Prefs.user == null || Prefs.user?.id == 0) {
            showDialogLogin("Login", getString(R.string.oracao_msg_login))
            return
        }

        loading.show()
        // The callback reads no result; each call raises the counter by one, so 3 becomes 4, and
        // shows the prayed icon.
        oracaoViewModel.curtirOracao(this, oracaoId, Prefs.user!!.id) {
            loading.dismiss()
            curtidas++
            binding.drawableCurtida.visibility = View.VISIBLE
            binding.numeroDeOracoes.text = getString(R.string.oracoes, "$curtidas")
        }
    }

    private fun enviarMensagem(oracaoID: Int, mensagem: String) {
        if (Prefs.user == null || Prefs.user?.id == 0) {
            showDialogLogin("Login", getString(R.string.oracao_msg_login))
            return
        }

        loading.show(getString(R.string.oracao_msg_enviando))

        oracaoViewModel.enviarMensagem(oracaoID, Prefs.user?.id ?: 0, mensagem) {
            loading.dismiss()
            // Success needs both code 200 and status true; anything else only shows the failure
            // toast and keeps the typed text.
            if (it.code == 200 && it.status) {
                jalrevioSuccessToast(getString(R.string.oracao_msg_sucesso))
                // The new comment gets id 0, the current user id and the name from Prefs.usuario.
                // It is placed at index 0 so it shows first, and the adapter is rebuilt over the
                // whole list.
                mensagemObj = Mensagem(0, Prefs.user?.id ?: 0, mensagem, Prefs.usuario?.nome ?: "")
                mensagens?.add(0, mensagemObj!!)
                binding.comentarioEnviar.fieldValue = ""
                binding.recyclerMensagens.adapter = MensagemAdapter(this, mensagens)
                binding.recyclerMensagens.visibility = View.VISIBLE
                binding.msgNoComment.visibility = View.GONE
            } else {
                jalrevioFailureToast(getString(R.string.oracao_msg_erro))
            }
        }
    }
}
