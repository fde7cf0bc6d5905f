/*
 * Shows one social project from SocialProjectViewModel's LiveData: loading, error, title, content
 * and whether there are images. stateSocialProject rebuilds the image column from the project's
 * image URLs. The project is requested once, on first creation, with the ID_ARG extra, and a
 * missing extra gives 0.
 */
package com.jalrevio.ministries.presentation.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.jalrevio.ministries.R
import com.jalrevio.ministries.databinding.ActivitySocialProjectBinding
import com.jalrevio.ministries.presentation.social_project.SocialProjectViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar

/** A social project (extra ID_ARG): its title, its content and its images. */
class SocialProjectActivity : BaseActivity() {
    private val viewModel: SocialProjectViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySocialProjectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.projeto_social))

        with(viewModel) {
            showLoading.observe(this@SocialProjectActivity) { binding.progresso.isVisible = it }
            showMessageError.observe(this@SocialProjectActivity) { binding.mensagemErro.isVisible = it }
            title.observe(this@SocialProjectActivity) { binding.titulo.text = it }
            content.observe(this@SocialProjectActivity) { binding.conteudo.text = it }
            hasImages.observe(this@SocialProjectActivity) { binding.imagens.isVisible = it }
            stateSocialProject.observe(this@SocialProjectActivity) { state ->
                binding.mensagemErro.text = state.error
                // Old images are cleared first, so a repeated state does not stack a second set
                // below the first.
                binding.imagens.removeAllViews()
                state.data?.images.orEmpty().forEach { imagem ->
                    val view = ImageView(this@SocialProjectActivity).apply { adjustViewBounds = true }
                    binding.imagens.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    Glide.with(this@SocialProjectActivity).load(imagem.url).into(view)
                }
            }
        }

        // Only on first creation; after rotation the retained view model's values are observed
        // again.
        if (savedInstanceState == null) viewModel.getSocialProjectById(intent.getIntExtra(ID_ARG, 0))
    }

    companion object {
        const val ID_ARG = "id"
    }
}
