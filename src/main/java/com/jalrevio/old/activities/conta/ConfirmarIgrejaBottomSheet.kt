/*
 * Shows a bottom sheet asking the user to confirm a church, read from a Cliente that show puts in
 * the fragment arguments. onAttach takes the host context as the listener. onCreateView fills in
 * the name, address, distance and a static map. Both buttons report the same Cliente, with true
 * for confirm or false for back, and then dismiss the sheet.
 */
package com.jalrevio.old.activities.conta

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrevio.old.commom_prefs.Cliente
import com.jalrevio.old.databinding.BottomsheetConfirmaIgrejaBinding

class ConfirmarIgrejaBottomSheet : BottomSheetDialogFragment() {
    /**
     * Set only in onAttach, which runs before any click can reach it; a host that is not a
     * BottomSheetListenerInterface fails there with a ClassCastException.
     */
    private lateinit var mListener: BottomSheetListenerInterface

    // In the arguments, so a sheet that the system recreates still shows its church.
    private val cliente: Cliente? get() = arguments?.getSerializable("cliente") as Cliente?

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = BottomsheetConfirmaIgrejaBinding.inflate(inflater)

        binding.botaoConfirmar.setOnClickListener {
            // With no Cliente in the arguments the listener is skipped, but the sheet still
            // closes.
            cliente?.let { it1 -> mListener.bottomSheetClickListener(true, it1) }
            dismiss()
        }

        // Both coordinates are needed: a latitude with a null longitude gives false and hides both
        // the marker and the map image.
        val temLocalizacao = cliente?.longitude != null && cliente?.latitude != null

        binding.icMarcaLocalizacao.visibility =
            if (temLocalizacao) View.VISIBLE else View.GONE

        binding.imagemLocalizacao.visibility =
            if (temLocalizacao) View.VISIBLE else View.GONE

        // The map is requested whatever temLocalizacao is, as a 300 by 300 image centred on the
        // coordinates at zoom 15; it is only hidden when they are missing.
        Glide
            .with(this)
            .load("https://maps.google.com/maps/api/staticmap?" +
                    "center=${cliente?.latitude},${cliente?.longitude}" +
                    "&zoom=15" +
                    "&size=${300}x${300}" +
                    "&sensor=false" +
                    "&key=YOUR_MAPS_API_KEY"
            )
            .into(binding.imagemLocalizacao)

        binding.nomeIgreja.text = cliente?.nome
        binding.distanciaIgreja.text = "${cliente?.distanciaKmCalculada} km"

        // A null distance hides the text and its icon; otherwise the text shown is
        // localizacaoText, which replaces the km string set above.
        if (cliente?.distanciaKmCalculada == null) {
            binding.distanciaIgreja.visibility = View.GONE
            binding.imageView3.visibility = View.GONE
        } else {
            binding.distanciaIgreja.text = cliente?.localizacaoText
        }

        binding.enderecoIgreja.text = cliente?.endereco

        binding.botaoVoltar.setOnClickListener {
            cliente?.let { it1 -> mListener.bottomSheetClickListener(false, it1) }
            dismiss()
        }

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            mListener = context as BottomSheetListenerInterface
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement BottomSheetListener")
        }
    }

    interface BottomSheetListenerInterface {
        fun bottomSheetClickListener(confirmado: Boolean, cliente: Cliente)
    }

    /**
     * Puts the Cliente in the arguments before super.show, so it is there when onCreateView reads
     * it and after the sheet is recreated.
     */
    fun show(supportFragmentManager: FragmentManager, tag: String, _cliente: Cliente) {
        arguments = bundleOf("cliente" to _cliente)
        super.show(supportFragmentManager, tag)
    }
}
