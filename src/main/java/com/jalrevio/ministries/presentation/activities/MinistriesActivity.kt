/*
 * Lists the ministries from ChurchMinistriesViewModel.stateMinistries. Each state sets the
 * progress bar, the error text and a new adapter, and a tap starts DetailsMinistryActivity with
 * the ministry's id.
 */
package com.jalrevio.ministries.presentation.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.jalrevio.ministries.R
import com.jalrevio.ministries.databinding.ActivityMinistriesBinding
import com.jalrevio.ministries.presentation.church_ministries.ChurchMinistriesViewModel
import com.jalrevio.ministries.presentation.church_ministries.adapter.MinistriesAdapter
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.common.initDarkToolbar
import org.jetbrains.anko.startActivity

/** The church's ministries; a tap opens the ministry. */
class MinistriesActivity : BaseActivity() {
    private val viewModel: ChurchMinistriesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMinistriesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initDarkToolbar(binding.toolbar, getString(R.string.ministerios))

        viewModel.stateMinistries.observe(this) { state ->
            binding.progresso.isVisible = state.isLoading
            // The error message is visible only when the state's error text is not blank.
            binding.mensagemErro.isVisible = state.error.isNotBlank()
            binding.mensagemErro.text = state.error
            // A state without data, such as Loading, gives an empty list.
            binding.listaMinisterios.adapter = MinistriesAdapter(state.data.orEmpty()) {
                startActivity<DetailsMinistryActivity>(DetailsMinistryActivity.ID_ARG to it.id)
            }
        }
        // Fetches only on first creation, since the view model outlives a configuration change.
        if (savedInstanceState == null) viewModel.getMinistries()
    }
}
