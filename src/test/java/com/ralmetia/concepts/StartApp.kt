package com.ralmetia.concepts

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The README's start command, not a test (surefire leaves it out unless named with -Dtest):
 * MainActivity under Robolectric against the stand-in server, on a tall phone screen, printing the
 * text that the first screen shows once Home has loaded, and the app's image log.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2600dp")
class StartApp {
    @get:Rule(order = 0) val shop = ShopRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitUntil(30_000) { app.shown("In the catalogue") }
        app.waitForIdle()
        val texts = app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // The featured card and the eight cards on screen each log their image.
        app.waitUntil(30_000) { ShadowLog.getLogsForTag("RalmeTia").size >= 9 }
        val images = ShadowLog.getLogsForTag("RalmeTia").map { it.msg }
        println("--- MainActivity, first screen ---\n" + (texts + images).joinToString("\n") + "\n---")
    }
}
