package com.ralmetia.concepts

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.espresso.Espresso
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.ui.ProductScreen
import com.ralmetia.concepts.ui.theme.RalmeTiaTheme
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Navigation, Home, Shop, Product, the web links and images, from MainActivity against the stand-in server, on a tall phone screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h5000dp")
class BrowseTest {
    @get:Rule(order = 0) val shop = ShopRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun tabsResetTheStackAndProductHidesTheBar() {
        app.waitFor("Ember Book 14")
        app.tab("Shop").performClick()
        app.waitFor("Slate Pro 15")
        Espresso.pressBackUnconditionally() // the stack holds Shop alone, so back leaves it in place
        assertTrue(app.shown("The catalogue"))
        app.onNodeWithText("Slate Pro 15").performClick()
        app.waitFor("About this item")
        assertFalse(app.shown("Account"))
        Espresso.pressBack()
        app.waitFor("Account")
        assertTrue(app.shown("The catalogue"))
    }

    @Test
    @Config(qualifiers = "w900dp-h900dp")
    fun wideScreensGetTheRail() {
        val home = app.tab("Home").fetchSemanticsNode().boundsInRoot
        val account = app.tab("Account").fetchSemanticsNode().boundsInRoot
        assertEquals(home.left, account.left)
        assertTrue(account.top > home.top)
    }

    @Test
    fun homeShowsTheOpenBatchAndOpensProducts() {
        app.waitFor("In the catalogue")
        listOf("Buy at the price resellers pay.", "Live now", "18", "29", "How a batch works", "Harbor Lane Goods",
            "Prices already include 7.5% VAT. Pre-orders close when the batch window ends.", "Harmattan Throw")
            .forEach { assertTrue(it, app.shown(it)) }
        // Only the first 12 open items: not the 13th, nor a scheduled one.
        assertFalse(app.shown("Adire Shirt Dress") || app.shown("Forge Station 16"))
        // Rows of two: the first two cards share a row.
        val first = app.onAllNodesWithText("Ember Book 14")[1].fetchSemanticsNode().boundsInRoot
        val second = app.onNodeWithText("Slate Pro 15").fetchSemanticsNode().boundsInRoot
        assertEquals(first.top, second.top)
        app.onNodeWithText("Reserve with a deposit").performClick()
        app.waitFor("Typical market price ₦760,000")
        Espresso.pressBack()
        app.onNodeWithText("Quill Air 13").performClick()
        app.waitFor("₦455,000")
        Espresso.pressBack()
        app.onNodeWithText("See all").performClick()
        app.waitFor("29 items")
    }

    @Test
    fun homeLoadFailureShowsTheNoteAndRetries() {
        app.waitFor("In the catalogue")
        val served = Api.base
        Api.base = "$served/gone"
        app.activityRule.scenario.recreate()
        app.waitFor("There is nothing at /gone/api/catalogue.")
        Api.base = served
        app.onNodeWithText("Try again").performClick()
        app.waitFor("In the catalogue")
        assertFalse(app.shown("Try again"))
    }

    @Test
    fun shopSearchesFiltersAndOpensProducts() {
        app.tab("Shop").performClick()
        app.waitFor("29 items")
        app.onNode(hasSetTextAction()).performTextInput("nova")
        app.waitFor("2 items")
        assertTrue(app.shown("Nova Phone 6 Mini") && !app.shown("Ember Book 14"))
        app.onNodeWithContentDescription("Clear").performClick()
        app.waitFor("29 items")
        app.onNodeWithText("Laptops").performClick()
        app.waitFor("6 items")
        app.onNodeWithText("Laptops").performClick()
        app.waitFor("29 items")
        // Clearing the chip while its load waits on a silent server cancels that load. When the
        // server then drops the request, the cancelled load must leave no error behind.
        val served = Api.base
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        Api.base = "http://127.0.0.1:${silent.localPort}"
        app.onNodeWithText("Laptops").performClick()
        app.waitFor("Loading…")
        val request = silent.accept()
        silent.close()
        Api.base = served
        app.onNodeWithText("Laptops").performClick()
        app.waitFor("29 items")
        request.close()
        Thread.sleep(500)
        app.waitForIdle()
        assertTrue(app.shown("29 items"))
        app.onNodeWithText("Show more").performClick()
        app.waitUntil(20_000) { !app.shown("Show more") && !app.shown("Loading…") }
        app.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText("Hearth Gas Cooker"))
        app.onNodeWithText("Hearth Gas Cooker").performClick()
        app.waitFor("About this item")
        Api.base = "$served/gone"
        Espresso.pressBack()
        app.onNode(hasSetTextAction()).performTextInput("duvet")
        app.waitFor("There is nothing at /gone/api/catalogue.")
        Api.base = served
    }

    @Test
    fun productShowsItsPlanAndHandsOffToTheWebsite() {
        app.waitFor("In the catalogue")
        app.onNodeWithText("Reserve with a deposit").performClick()
        app.waitFor("About this item")
        listOf("Open now", "Laptops", "₦685,000", "Includes ₦51,375 VAT (7.5%)", "Typical market price ₦760,000",
            "Reserve with 30% now, then pay the rest in 3, 6.", "Batch · December Batch A",
            "Origin · Assembled in Shenzhen, China", "Memory", "16 GB", "More from this station")
            .forEach { assertTrue(it, app.shown(it)) }
        assertTrue(app.shown("Closes 15 Jan", substring = true))
        // The gallery swipes to the second of three images.
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))[0]
            .performTouchInput { swipeLeft() }
        val second = "image ok: ${Api.base}/images/ember-book-14-2.png"
        app.waitUntil(20_000) { ShadowLog.getLogsForTag("RalmeTia").any { it.msg == second } }

        app.onNodeWithText("Reserve on acmeware.example").performClick()
        assertEquals("${Api.base}/product/ember-book-14", browsed(app.activity))
        app.onNodeWithText("How the reserve-first flow works").performClick()
        assertEquals("${Api.base}/how-it-works", browsed(app.activity))

        // A related item pushes its own product; its market price equals its price, so none is struck.
        app.onNodeWithText("Slate Pro 15").performClick()
        app.waitFor("₦842,000")
        assertFalse(app.shown("Typical market price", substring = true))
        Espresso.pressBack()
        app.waitFor("Typical market price ₦760,000")
    }

    @Test
    fun unknownProductShowsTheNote() {
        app.runOnUiThread { app.activity.setContent { RalmeTiaTheme { ProductScreen("no-such-item", {}, {}) } } }
        app.waitFor("We could not find that item.")
        app.onNodeWithText("Try again").performClick()
        app.waitFor("We could not find that item.")
    }
}

/** Shop's page grows 24, 48, then stays at 60, over a catalogue of 70 items. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h5000dp")
class ShopPagingTest {
    private val data = Files.createTempFile("shop", ".txt").also { file ->
        Files.writeString(file, (1..70).joinToString("") {
            "[item]\nid = $it\nslug = item-$it\nname = Item $it\ncategory = Things\nprice = 100\nvat = 8\nmarket_price = 100\nsale_state = open\n\n"
        })
    }
    @get:Rule(order = 0) val shop = ShopRule(data)
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun showMoreStopsAtSixty() {
        app.tab("Shop").performClick()
        app.waitFor("70 items")
        val grid = app.onAllNodes(hasScrollToIndexAction())[0]
        for (last in listOf(24, 48, 60, 60)) {
            app.waitUntil(20_000) { runCatching { grid.performScrollToNode(hasText("Item $last")) }.isSuccess }
            assertFalse(app.shown("Item ${last + 1}"))
            grid.performScrollToNode(hasText("Show more"))
            app.onNodeWithText("Show more").performClick()
        }
    }
}
