package com.jalrevio.prayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrevio.prayer.databinding.EditarOraacoBottomSheetBinding

/**
 * Callers read the chosen prayer id through the listener. The sheet itself only offers deletion,
 * because the edit button and its divider are hidden. A sheet that the system recreates has no
 * listener given and reports to its activity, which is the listener.
 */
class EditarOracaoBottomSheet(
    private val bottomSheetClickInterface: BottomSheetListenerInterface? = null
) : BottomSheetDialogFragment() {

    interface BottomSheetListenerInterface {
        fun editPrayer()
        fun excludePrayer(mIdOracao: Int)
    }

    /**
     * Holds 0 until show() sets it, in the arguments, which a recreated sheet keeps. The delete
     * click passes whatever value this holds at that moment.
     */
    val mIdOracao: Int get() = arguments?.getInt("idOracao") ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = EditarOraacoBottomSheetBinding.inflate(inflater)

        //Hide options to edit prayer
        binding.buttonEdit.visibility = View.GONE
        binding.divider1.visibility = View.GONE

        binding.buttonExclude.setOnClickListener {
            (bottomSheetClickInterface ?: activity as BottomSheetListenerInterface).excludePrayer(mIdOracao)
            dismiss()
        }

        return binding.root
    }

    /**
     * Stores the id before showing, so the delete listener reports this prayer.
     */
    fun show(supportFragmentManager: FragmentManager, idOracao: Int) {
        arguments = bundleOf("idOracao" to idOracao)
        super.show(supportFragmentManager, "Menu Edit Prayer")
    }
}
