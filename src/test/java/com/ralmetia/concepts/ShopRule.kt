package com.ralmetia.concepts

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import coil3.request.crossfade
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.stub.ShopStub
import java.nio.file.Path
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

fun ComposeTestRule.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits for a node showing [text] (the screens load off the main thread). */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) = waitUntil(20_000) { shown(text, substring) }

/** The bar's or the rail's item for a tab. */
fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and hasClickAction())

/** The address of the browser intent that the activity started last. */
fun browsed(activity: Activity): String {
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    return intent.dataString!!
}

/**
 * Starts the stand-in server from stubs/ on 127.0.0.1 before the activity, and points Api at it.
 * Coil decodes with BitmapFactory: Robolectric's legacy graphics have no ImageDecoder.
 */
class ShopRule(
    private val data: Path = Path.of("stubs/shop-data.txt"),
    private val accessTtl: Duration = Duration.ofMinutes(15),
) : ExternalResource() {
    lateinit var stub: ShopStub

    override fun before() {
        stub = ShopStub.start(0, data, accessTtl)
        Api.base = "http://127.0.0.1:${stub.port()}"
        SingletonImageLoader.setUnsafe { ImageLoader.Builder(it).imageDecoderEnabled(false).crossfade(false).build() }
    }

    override fun after() = stub.stop()
}
