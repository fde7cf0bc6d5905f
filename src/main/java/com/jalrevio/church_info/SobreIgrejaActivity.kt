/*
 * Builds a church details screen from the info stored in Prefs.infoIgreja. It shows an image
 * slider, the toolbar title, history text that can expand, contact items, social-media icons and a
 * button for scheduled services. onCreate inflates the binding and then fills each section in a
 * fixed order. Sections that find content hide the shared emptyMsg view, so it stays visible only
 * when none of them do. Taps on contacts and icons launch the dialer, an email chooser, a maps
 * chooser or the browser, and web addresses first pass through openBrowser to gain a scheme.
 */
package com.jalrevio.church_info

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.jalrevio.church_info.databinding.ActivitySobreIgrejaBinding
import com.jalrevio.cults.CultosViewModel
import com.jalrevio.old.BaseActivity
import com.jalrevio.old.commom_prefs.CodigoRedesSociais
import com.jalrevio.old.commom_prefs.IgrejaInfo
import com.jalrevio.old.commom_prefs.RedesSociais
import com.jalrevio.old.common.initDarkToolbar
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.SlidingImageAdapter
import com.jalrevio.schedules.SchedulesActivity
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.jalrevioDialogLoading
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity
import unnamed.RedeSocialAdapter

/**
 * Implements the adapter's click listener, so RedeSocialAdapter reports taps on icons back through
 * onItemClick with the tapped position.
 */
class SobreIgrejaActivity : BaseActivity(), RedeSocialAdapter.RecyclerViewClickListener {

    private lateinit var binding: ActivitySobreIgrejaBinding

    private lateinit var recyclerViewSocialMedia: RecyclerView
    /**
     * Filled only by initRedesSociais and handed to RedeSocialAdapter; onItemClick indexes this
     * same list, so adapter positions map directly to entries here.
     */
    private val socialMedia = ArrayList<RedesSociais>()

    private lateinit var recyclerViewInformation: RecyclerView
    /**
     * Items are appended in check order, so the list always reads phone, email, site, address,
     * skipping any field that is absent.
     */
    private val informationItems = ArrayList<InformationItem>()
    val cultosViewModel: CultosViewModel by viewModels()
    /**
     * Lazy, so the loading dialog is only created the first time initCults shows it.
     */
    val dialog: Dialog by lazy { jalrevioDialogLoading() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySobreIgrejaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView because every section writes into views reached through the
        // binding.
        initInfoIgreja()
    }

    private fun initInfoIgreja() {
        // When no church info is stored, every section is skipped and the layout keeps its
        // inflated state, including emptyMsg.
        Prefs.infoIgreja?.let { infoIgreja ->
            setImages(infoIgreja)
            setToolBar(infoIgreja)
            initCults()
            initInfoHistoria(infoIgreja)
            initInformation(infoIgreja)
            initRedesSociais(infoIgreja)
        }
    }

    private fun initCults() {
        // Shown before the request and dismissed inside the callback whether or not services came
        // back, so the dialog covers exactly the wait.
        dialog.show()
        cultosViewModel.getCultos {
            // The button is revealed only for a non-empty result; with null or empty it keeps
            // whatever visibility the layout gives it.
            if (!it.isNullOrEmpty()) {
                binding.btnCults.visibility = View.VISIBLE
                binding.btnCults.setOnClickListener {
                    startActivity<SchedulesActivity>()
                }
            }
            dialog.dismiss()
        }
    }


    private fun initInformation(infoIgreja: IgrejaInfo) {
        recyclerViewInformation = findViewById(R.id.recyclerViewInformation)

        // The non-null assertions inside each item rely on these isNullOrEmpty checks having
        // passed.
        if (!infoIgreja.telefone.isNullOrEmpty()) {
            informationItems.add(
                InformationItem(
                    title = getString(R.string.reportar_reuniao_telefone),
                    description = infoIgreja.telefone!!,
                    icon = R.drawable.ic_phone_vec,
                    clickFunction = {
                        intent = Intent(Intent.ACTION_DIAL).apply {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            setData(Uri.parse("tel:${infoIgreja.telefone}"))
                        }
                        startActivity(intent)
                    }
                )
            )
        }

        // The address goes in EXTRA_EMAIL as an array, the form that extra takes, and the
        // message/rfc822 type narrows the chooser to apps handling that type.
        if (!infoIgreja.email.isNullOrEmpty()) {
            informationItems.add(
                InformationItem(
                    title = getString(R.string.email_title),
                    description = infoIgreja.email!!,
                    icon = R.drawable.ic_email_vec,
                    clickFunction = {
                        intent = Intent(Intent.ACTION_SEND)
                        intent.type = "message/rfc822"
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(infoIgreja.email))
                        startActivity(Intent.createChooser(intent, null))
                    }
                )
            )
        }

        // Reuses openBrowser, so a site stored without a scheme, such as example.org, still opens.
        if (!infoIgreja.site.isNullOrEmpty()) {
            informationItems.add(
                InformationItem(
                    title = getString(R.string.sobre_desenvolvedor_site_label),
                    description = infoIgreja.site!!,
                    icon = R.drawable.ic_web_vec,
                    clickFunction = { openBrowser(infoIgreja.site!!) }
                )
            )
        }

        // Needs the address text plus both coordinates, because the tap builds the maps query from
        // latitude and longitude while the text is only displayed.
        if (!infoIgreja.endereco.isNullOrEmpty() && infoIgreja.latitude != null && infoIgreja.longitude != null) {
            informationItems.add(
                InformationItem(
                    title = getString(R.string.cadastro_endereco_label),
                    description = infoIgreja.endereco!!,
                    icon = R.drawable.ic_localization_vec,
                    button = true,
                    clickFunction = {
                        val uri =
                            "http://maps.google.com/maps?q=loc:${infoIgreja.latitude},${infoIgreja.longitude}"
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        startActivity(Intent.createChooser(intent, null))
                    }
                )
            )
        }

        // With no contacts, the label and list are hidden; otherwise this section counts as
        // content and hides emptyMsg.
        if (informationItems.isEmpty()) {
            binding.infoLabel.visibility = View.GONE
            recyclerViewInformation.visibility = View.GONE
        } else {
            binding.emptyMsg.visibility = View.GONE
        }

        recyclerViewInformation.layoutManager = LinearLayoutManager(this)

        recyclerViewInformation.adapter = InformationAdapter(this, informationItems)
    }

    private fun setToolBar(infoIgreja: IgrejaInfo) {
        initDarkToolbar(binding.toolbar, infoIgreja.nome, showHomeAsUp = false)
    }


    /**
     * Underlines the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text
     * inserted at either end.
     */
    private fun getUnderLineString(text: String): Spannable {
        val spannable = SpannableString(text)
        spannable.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun initInfoHistoria(infoIgreja: IgrejaInfo) {


        infoIgreja.historia?.let {

            binding.emptyMsg.visibility = View.GONE

            binding.historia.text = infoIgreja.historia

            // lineCount is only known after layout, so the check waits for the first global layout
            // and then removes its own listener so it runs once.
            binding.historia.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A 14-line history is clamped to 10 lines and gets the see-more link; an
                    // 8-line one is left whole and the link keeps its layout visibility.
                    if (binding.historia.lineCount > 10) {
                        binding.historia.maxLines = 10
                        binding.seeMore.text = getUnderLineString(getString(R.string.igreja_ver_mais))
                        binding.seeMore.visibility = View.VISIBLE
                    }
                    binding.historia.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            binding.seeMore.setOnClickListener {
                // maxLines doubles as the toggle state: 10 means collapsed, and Integer.MAX_VALUE
                // means expanded with no limit.
                if (binding.historia.maxLines == 10) {
                    binding.historia.maxLines = Integer.MAX_VALUE
                    binding.seeMore.text = getUnderLineString(getString(R.string.igreja_ver_menos))
                } else {
                    binding.historia.maxLines = 10
                    binding.seeMore.text = getUnderLineString(getString(R.string.igreja_ver_mais))

                }
            }
        } ?: run {
            // Without a history only the label is hidden, and emptyMsg is left for the other
            // sections to decide.
            binding.historiaLabel.visibility = View.GONE
        }
    }


    private fun setImages(infoIgreja: IgrejaInfo) {

        if (!infoIgreja.imagens.isNullOrEmpty()) {
            binding.emptyMsg.visibility = View.GONE

            // The assertion relies on the check above, which is also what lets this section hide
            // emptyMsg.
            binding.viewPager.adapter = SlidingImageAdapter(this, infoIgreja.imagens!!)

            binding.indicator.setViewPager(binding.viewPager)
            // Density turns 4 dp into pixels for the indicator radius, so a density of 2.0 gives
            // an 8 px radius.
            val density = resources.displayMetrics.density
            //Set circle indicator radius
            binding.indicator.radius = 4 * density

        } else {
            binding.viewPager.visibility = View.GONE

            binding.indicator.visibility = View.GONE
        }
    }

    private fun initRedesSociais(infoIgreja: IgrejaInfo) {
        // Maps each known social network code to its icon; a code missing here yields a null icon
        // from get.
        val mapCodigoRedeSocial = mapOf(
            CodigoRedesSociais.FACEBOOK to R.drawable.ic_facebook,
            CodigoRedesSociais.INSTAGRAM to R.drawable.ic_instagram,
            CodigoRedesSociais.TIKTOK to R.drawable.ic_tiktok,
            CodigoRedesSociais.TWITTER to R.drawable.ic_twitter,
            CodigoRedesSociais.WHATSAPP to R.drawable.ic_whatsapp_vec
        )

        if (!infoIgreja.redesSociais.isNullOrEmpty()) {

            binding.emptyMsg.visibility = View.GONE

            // An entry is kept only when code, description and link are all non-empty and
            // fromString recognizes the code; other entries are silently dropped.
            infoIgreja.redesSociais!!.forEach { redeSocial ->
                if (!redeSocial.codigo.isNullOrEmpty() && !redeSocial.descricao.isNullOrEmpty() && !redeSocial.link.isNullOrEmpty()) {
                    CodigoRedesSociais.fromString(redeSocial.codigo!!)?.let { codigoRedeSocial ->
                        socialMedia.add(
                            RedesSociais(
                                redeSocial.descricao,
                                redeSocial.codigo,
                                redeSocial.link,
                                mapCodigoRedeSocial.get(codigoRedeSocial)
                            )
                        )
                    }
                }
            }
        }


        // The layout manager and adapter are set even when no entries survived, giving an empty
        // list.
        recyclerViewSocialMedia = findViewById(R.id.recyclerViewSocialMedia)

        // Row direction with wrap and centering lets icons flow onto extra lines, each line
        // centered.
        val flexboxLayoutManager = FlexboxLayoutManager(this)

        flexboxLayoutManager.justifyContent = JustifyContent.CENTER
        flexboxLayoutManager.alignItems = AlignItems.CENTER
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP

        recyclerViewSocialMedia.layoutManager = flexboxLayoutManager

        recyclerViewSocialMedia.adapter = RedeSocialAdapter(this, socialMedia, this)
    }

    override fun onItemClick(position: Int) {
        // A null link makes the tap do nothing.
        socialMedia[position].link?.let { openBrowser(it) }
    }

    private fun openBrowser(url: String) {

        var formattedUrl = url
        if (!formattedUrl.startsWith("http://") && !formattedUrl.startsWith("https://")) {
            // A host that already has a subdomain, such as m.facebook.com, gets no www.
            formattedUrl = if (formattedUrl.startsWith("www.") || formattedUrl.substringBefore('/').count { it == '.' } > 1) {
                "http://$formattedUrl"
            } else {
                "http://www.$formattedUrl"
            }
        }

        // Shows the final URL, after any prefix was added, before it is opened.
        Toast.makeText(this, formattedUrl, Toast.LENGTH_SHORT).show()

        // Hands the normalized URL to Anko's browse helper, qualified with the activity as
        // receiver.
        this@SobreIgrejaActivity.browse(formattedUrl)

    }
}
