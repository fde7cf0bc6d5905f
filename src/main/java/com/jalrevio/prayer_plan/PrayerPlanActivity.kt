/*
 * Hosts the prayer plan's fragments and their shared view model. The first screen is added only on
 * a fresh start, since otherwise the fragment manager restores it. Later screens replace it
 * through open and return on Back. Every onStart refreshes the token, then reloads purposes and
 * prayer requests.
 */
package com.jalrevio.prayer_plan

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.jalrevio.features.prayer_plan.R
import com.jalrevio.features.prayer_plan.databinding.ActivityPrayerPlanBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.activities.conta.UsuarioViewModel
import com.jalrevio.old.utils.Prefs
import com.jalrevio.welcome.showDialogLogin

/**
 * The prayer plan (home menu INPCAPP_PLANO_ORACAO). Its screens are fragments switched inside
 * nav_host_fragment, each kept on the back stack; they share PrayerPlanViewModel.
 */
class PrayerPlanActivity : BaseActivity() {

    private val usuarioViewModel: UsuarioViewModel by viewModels()
    private val viewModel: PrayerPlanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityPrayerPlanBinding.inflate(layoutInflater).root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.nav_host_fragment, PrayerPlanFragment()).commit()
        }
    }

    // Also after a login started from here.
    override fun onStart() {
        super.onStart()
        usuarioViewModel.refreshToken {
            // Both loads run only after the refresh calls back.
            viewModel.loadPurposes()
            viewModel.loadPrays()
        }
    }

    fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** The purpose form, to create (null) or edit; purposes are the account's, so a login comes first. */
    fun openForm(purposeId: Int? = null) {
        // When signed out, a login dialog shows and no form opens.
        if (Prefs.user == null) showDialogLogin("Login", getString(R.string.plano_login))
        else open(PurposeFormFragment.newInstance(purposeId))
    }

    fun openDetail(purpose: Purpose) = open(PurposeDetailFragment.newInstance(purpose.id))

    fun openOptions(purpose: Purpose) =
        PurposeOptionsBottomSheet.newInstance(purpose.id).show(supportFragmentManager, PurposeOptionsBottomSheet.TAG)
}
