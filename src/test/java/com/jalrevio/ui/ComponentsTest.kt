/*
 * Robolectric tests for the app's reusable views: the information list adapter, toolbars, cards,
 * banners, toasts, binding adapters and margin decorators. Each test builds the view on a themed
 * activity, drives it through attributes, setters and clicks, and reads the result back through
 * its binding.
 */
package com.jalrevio.ui

import android.graphics.Rect
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.ui.adapters.information.InformationAdapter
import com.jalrevio.ui.adapters.information.InformationItem
import com.jalrevio.ui.components.ColoredToolbar
import com.jalrevio.ui.components.DetailedLargeImageComponent
import com.jalrevio.ui.components.DetailedMediumImageComponent
import com.jalrevio.ui.components.ErrorComponent
import com.jalrevio.ui.components.TitleWithSeeMoreComponent
import com.jalrevio.ui.components.TransparentToolbar
import com.jalrevio.ui.components.UserData
import com.jalrevio.ui.components.UserPhotoComponent
import com.jalrevio.ui.item_decorator.HorizontalMarginItemDecorator
import com.jalrevio.ui.item_decorator.VerticalMarginItemDecorator
import com.jalrevio.ui.old.bindingadapter.goneUnless
import com.jalrevio.ui.old.bindingadapter.textHtmlFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own activity.
     */
    private val activity = themedActivity()

    @Test
    fun informationRowsRunTheirActionFromTheRowOrTheMapButton() {
        val calls = mutableListOf<String>()
        // The phone item has no map button; the address item sets button = true, which moves its
        // action from the row to the button.
        val adapter = InformationAdapter(activity, listOf(
            InformationItem("Telefone", "1199", R.drawable.ic_perfil) { calls.add("dial") },
            InformationItem("Endereço", "Rua A", R.drawable.ic_perfil, button = true) { calls.add("map") }
        ))
        val parent = FrameLayout(activity)
        val phone = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }
        val address = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 1) }
        assertEquals(View.GONE, phone.button.visibility)
        assertEquals("Rua A", address.infoDescription.text.toString())
        // Row clicks: the phone row dials and the address row does nothing, so only the address
        // button adds map, giving dial then map.
        phone.itemView.performClick()
        address.itemView.performClick()
        address.button.performClick()
        assertEquals(listOf("dial", "map"), calls)

        // Rebinding swaps the items between the holders, so button visibility and click handling
        // must follow the item bound last, not the one the holder was created for.
        adapter.onBindViewHolder(address, 0)
        adapter.onBindViewHolder(phone, 1)
        assertEquals(View.GONE to View.VISIBLE, address.button.visibility to phone.button.visibility)
        // The address holder now shows the phone item and dials on a row click; the phone holder
        // now holds the button item, so its row click adds nothing.
        address.itemView.performClick()
        phone.itemView.performClick()
        assertEquals(listOf("dial", "map", "dial"), calls)
    }

    @Test
    fun toolbarsShowTheirTitleAndNavigateBack() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.toolbarTitle, "Orações").addAttribute(R.attr.showNavBack, "true").build()
        val colored = ColoredToolbar(activity, attrs)
        // The colored toolbar upper-cases its title, while the transparent one below keeps the
        // title as given.
        assertEquals("ORAÇÕES", colored.binding.toolbar.title.toString())
        var back = 0
        colored.setNavigationOnClickListener { back++ }
        val transparent = TransparentToolbar(activity, attrs)
        assertEquals("Orações", transparent.binding.toolbar.title.toString())
        transparent.setNavigationOnClickListener { back++ }
        // Clicking the colored toolbar's second child reaches only that toolbar's navigation
        // listener, so the shared counter ends at 1.
        colored.binding.toolbar.getChildAt(1).performClick()
        assertEquals(1, back)
    }

    @Test
    fun largeCardShowsTagsDateLiveAndShare() {
        val card = DetailedLargeImageComponent(activity)
        var shared = 0
        // Setting tags twice leaves one chip, so each assignment replaces the earlier chips rather
        // than adding to them.
        card.tags = listOf("Culto", "Jovens")
        card.tags = listOf("Família")
        // An empty description hides the description view, as the GONE check below shows.
        card.description = ""
        card.isLive = true
        card.sharableAction = { shared++ }
        assertEquals(1, card.binding.layoutTags.childCount)
        assertEquals(View.GONE, card.binding.descriptionLargeComponent.visibility)
        assertEquals(View.VISIBLE, card.binding.liveIndicator.visibility)
        card.binding.sharableIcon.performClick()
        assertEquals(1, shared)
        // A null tag list hides the whole tag row.
        card.tags = null
        assertEquals(View.GONE, card.binding.layoutTags.visibility)
    }

    @Test
    fun mediumCardReplacesItsTags() {
        val card = DetailedMediumImageComponent(activity)
        card.tags = listOf("Adultos", "Centro")
        // The second list replaces the first, so the only chip left holds its text.
        card.tags = listOf("Jovens")
        assertEquals(1, card.binding.layoutTags.childCount)
        assertEquals("Jovens", card.binding.layoutTags.getChildAt(0).findViewById<TextView>(R.id.textTag).text.toString())
    }

    @Test
    fun sectionHeaderHidesSeeMoreWhenAsked() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.componentTitle, "Meus propósitos").addAttribute(R.attr.showSeeMore, "false").build()
        val header = TitleWithSeeMoreComponent(activity, attrs)
        assertEquals("Meus propósitos", header.binding.headerTitle.text.toString())
        assertEquals(View.GONE, header.binding.seeMore.visibility)
    }

    @Test
    fun userPhotoFallsBackToInitials() {
        val photo = UserPhotoComponent(activity)
        // With no image the initials show instead: the double space adds no empty part, so three
        // words give AMS, upper-cased.
        photo.userData = UserData(image = null, name = "ana  maria silva")
        // The main looper is drained before the initials are read, so work the view posts has run.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, photo.binding.nameAbbreviation.visibility)
        assertEquals("AMS", photo.binding.nameAbbreviation.text.toString())
        photo.userData = null
        assertEquals(View.GONE, photo.binding.nameAbbreviation.visibility)
    }

    @Test
    fun errorBannerFadesInWithItsTextAndCloses() {
        val banner = ErrorComponent(activity)
        assertEquals(View.GONE, banner.visibility)
        // The text is parsed as HTML: the visible text drops the link markup, and
        // LinkMovementMethod makes the link tappable.
        banner.setErrorTextLink("Veja <a href=\"https://example.org\">ajuda</a>")
        banner.fadeIn()
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Veja ajuda", banner.binding.errorText.text.toString())
        assertTrue(banner.binding.errorText.movementMethod is LinkMovementMethod)
        banner.binding.closeIcon.performClick()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun toastsShowTheirMessage() {
        activity.jalrevioSuccessToast("Pedido enviado")
        assertEquals("Pedido enviado", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())
        activity.jalrevioFailureToast("Falhou")
        assertEquals("Falhou", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())
    }

    @Test
    fun bindingAdaptersHideViewsAndFormatHtml() {
        val text = TextView(activity)
        text.goneUnless(false)
        assertEquals(View.GONE, text.visibility)
        // textHtmlFormatter renders HTML, so the tags vanish and only the text remains; null
        // leaves the view empty rather than failing.
        text.textHtmlFormatter("<p><b>Culto</b> às 19h</p>")
        assertEquals("Culto às 19h", text.text.toString())
        text.textHtmlFormatter(null)
        assertEquals("", text.text.toString())
    }

    @Test
    fun marginDecoratorsSpaceFirstMiddleAndLastItems() {
        // A 100 by 500 list with three plain items is measured and laid out, so that three child
        // views exist for the decorators.
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 500)
        // The State is built without a layout pass, so its private mItemCount is set to 3 by
        // reflection to match the adapter.
        val state = RecyclerView.State().apply {
            val field = RecyclerView.State::class.java.getDeclaredField("mItemCount")
            field.isAccessible = true
            field.setInt(this, 3)
        }
        // Collects the offsets a decorator gives the children at positions 0, 1 and 2.
        fun offsets(decorator: RecyclerView.ItemDecoration) = (0 until 3).map { position ->
            Rect().also { decorator.getItemOffsets(it, list.getChildAt(position), list, state) }
        }
        // Vertical(30, 10, 20): the first item gets 30 on top and the others 10, and only the last
        // gets 20 below.
        val vertical = offsets(VerticalMarginItemDecorator(30, 10, 20))
        assertEquals(listOf(30, 10, 10), vertical.map { it.top })
        assertEquals(listOf(0, 0, 20), vertical.map { it.bottom })
        // Horizontal(16, 8): the first item gets 16 on the left and the others 8, and the last
        // gets 16 on the right, so the first value also sets the end margin.
        val horizontal = offsets(HorizontalMarginItemDecorator(16, 8))
        assertEquals(listOf(16, 8, 8), horizontal.map { it.left })
        assertEquals(listOf(0, 0, 16), horizontal.map { it.right })
    }
}
