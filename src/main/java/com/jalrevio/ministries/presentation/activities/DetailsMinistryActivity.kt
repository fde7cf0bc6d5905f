/*
 * Shows one ministry's details, each view bound to a LiveData of DetailsMinistryViewModel.
 * onCreate registers all the observers first and asks for the ministry only on first creation. The
 * Call and E-mail buttons go through the view model, and the view model answers through the
 * dialTelResponsible and sendEmailResponsible events. Those events start the dialer or the mail
 * app. The social-project list is rebuilt from each stateDetailMinistry value, and a tap opens
 * SocialProjectActivity with the project's id.
 */
package com.jalrevio.ministries.presentation.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.jalrevio.ministries.R
import com.jalrevio.ministries.databinding.ActivityDetailsMinistryBinding
import com.jalrevio.ministries.presentation.church_ministries.details_ministry.DetailsMinistryViewModel
import com.jalrevio.ministries.presentation.social_project.adapter.SocialProjectAdapter
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar
import org.jetbrains.anko.startActivity

/**
 * A ministry (extra ID_ARG): its image, name, the person responsible with "Call" and "E-mail",
 * its description and its social projects, which a tap opens.
 */
class DetailsMinistryActivity : BaseActivity() {
    private val viewModel: DetailsMinistryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDetailsMinistryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.ministerio))

        with(viewModel) {
            showLoading.observe(this@DetailsMinistryActivity) { binding.progresso.isVisible = it }
            showMessageError.observe(this@DetailsMinistryActivity) { binding.mensagemErro.isVisible = it }
            showLayout.observe(this@DetailsMinistryActivity) { binding.conteudo.isVisible = it }
            // Whole sections are hidden through their layouts, so a ministry without a responsible
            // person or projects shows no empty headings.
            hasResponsible.observe(this@DetailsMinistryActivity) { binding.layoutResponsavel.isVisible = it }
            hasSocialProjects.observe(this@DetailsMinistryActivity) { binding.layoutProjetos.isVisible = it }
            title.observe(this@DetailsMinistryActivity) { binding.nome.text = it }
            responsible.observe(this@DetailsMinistryActivity) { binding.responsavel.text = it }
            telephone.observe(this@DetailsMinistryActivity) {
                binding.telefone.text = it
                // The Call and E-mail buttons show only when their value is not blank.
                binding.ligar.isVisible = it.isNotBlank()
            }
            email.observe(this@DetailsMinistryActivity) {
                binding.email.text = it
                binding.enviarEmail.isVisible = it.isNotBlank()
            }
            image.observe(this@DetailsMinistryActivity) { Glide.with(this@DetailsMinistryActivity).load(it).into(binding.imagem) }
            description.observe(this@DetailsMinistryActivity) { binding.descricao.text = it }
            stateDetailMinistry.observe(this@DetailsMinistryActivity) { state ->
                binding.mensagemErro.text = state.error
                // A new adapter is made for every state, and a state without data or projects
                // gives an empty list.
                binding.projetosSociais.adapter = SocialProjectAdapter(state.data?.socialProjects.orEmpty()) {
                    startActivity<SocialProjectActivity>(SocialProjectActivity.ID_ARG to it.id)
                }
            }
            // Only content returned by getContentIfNotHandled starts an intent. ACTION_DIAL with a
            // tel: URI opens the dialer with the number but does not place the call.
            dialTelResponsible.observe(this@DetailsMinistryActivity) { event ->
                event.getContentIfNotHandled()?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
            }
            sendEmailResponsible.observe(this@DetailsMinistryActivity) { event ->
                event.getContentIfNotHandled()?.let { startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it"))) }
            }
        }
        // The taps do not start intents here. They ask the view model, which answers through the
        // events observed above.
        binding.ligar.setOnClickListener { viewModel.dialResponsible() }
        binding.enviarEmail.setOnClickListener { viewModel.sendEmailToResponsible() }

        // The request is made only on first creation; after a configuration change the retained
        // view model's LiveData feeds the new observers. A missing extra asks for id 0.
        if (savedInstanceState == null) viewModel.getDetailMinistryById(intent.getIntExtra(ID_ARG, 0))
    }

    companion object {
        const val ID_ARG = "id"
    }
}
