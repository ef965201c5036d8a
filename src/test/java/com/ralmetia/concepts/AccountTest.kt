package com.ralmetia.concepts

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.SessionStore
import com.ralmetia.concepts.data.Tokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Email sign-in, the account's pre-orders and web links, and staying signed in, from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h5000dp")
class AccountTest {
    @get:Rule(order = 0) val shop = ShopRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private val store get() = SessionStore(app.activity)
    private fun accountTab() = app.tab("Account").performClick()
    private fun emailField() = app.onAllNodes(hasSetTextAction())[0]
    private fun codeField() = app.onAllNodes(hasSetTextAction()).onLast()

    private fun requestCode(email: String) {
        emailField().performTextClearance()
        emailField().performTextInput(email)
        app.onNodeWithText("Email me a code").performClick()
        app.waitFor("We emailed a sign-in code to $email.")
    }

    private fun signIn(email: String) {
        accountTab()
        requestCode(email)
        codeField().performTextInput(shop.stub.lastCode(email))
        app.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInWithAnEmailedCodeThenStayAndSignOut() {
        accountTab()
        app.onNodeWithText("Email me a code").assertIsNotEnabled()
        emailField().performTextInput("ada.example.com")
        app.onNodeWithText("Email me a code").assertIsNotEnabled()
        requestCode("tunde@example.com")
        app.onNodeWithText("Use a different email").performClick()
        assertFalse(app.shown("Six-digit code"))
        requestCode("ada@example.com")
        codeField().performTextInput("abc")
        app.onNodeWithText("Sign in").assertIsNotEnabled()
        codeField().performTextInput("d")
        app.onNodeWithText("Sign in").assertIsEnabled().performClick()
        app.waitFor("That code is wrong or has expired.")
        assertFalse(store.signedIn)
        codeField().performTextClearance()
        codeField().performTextInput(shop.stub.lastCode("ada@example.com"))
        app.onNodeWithText("Sign in").performClick()
        app.waitFor("Ada Obi")
        listOf("ada@example.com", "RT-1042", "December Batch A", "Part paid", "Paid ₦245,460", "of ₦736,375",
            "Instalment 2 of 3 due 15 Jan", "RT-0987", "Paid").forEach { assertTrue(it, app.shown(it)) }
        assertEquals("ada@example.com", store.email)

        app.onNodeWithText("RT-1042").performClick()
        assertEquals("${Api.base}/account", browsed(app.activity))
        app.onNodeWithText("Pay from your account on the web instead ↗").performClick()
        assertEquals("${Api.base}/account", browsed(app.activity))

        // A new MainActivity with the same app data opens Account signed in.
        app.activityRule.scenario.recreate()
        accountTab()
        app.waitFor("Ada Obi")
        app.onNodeWithText("Sign out").performClick()
        app.waitFor("Email me a code")
        assertFalse(store.signedIn)
        app.activityRule.scenario.recreate()
        accountTab()
        app.waitFor("Email me a code")
    }

    @Test
    fun noOrdersLeadToTheShop() {
        signIn("new@example.com")
        app.waitFor("Ngozi Eze")
        app.onNodeWithText("Browse open batches").performClick()
        app.waitFor("The catalogue")
    }

    @Test
    fun aRefusedSessionSignsOut() {
        store.save(Tokens("stale", "stale", "ada@example.com"))
        accountTab()
        app.waitFor("Email me a code")
        assertFalse(store.signedIn)
    }

    @Test
    fun aFailedLoadShowsTheNoteAndRetries() {
        signIn("tunde@example.com")
        app.waitFor("Tunde Bello")
        val served = Api.base
        Api.base = "$served/gone"
        app.activityRule.scenario.recreate()
        accountTab()
        app.waitFor("There is nothing at /gone/api/me.")
        Api.base = served
        app.onNodeWithText("Try again").performClick()
        app.waitFor("RT-1057")
        assertTrue(store.signedIn)
    }

    @Test
    fun aBlankAccessTokenIsNotASession() {
        store.save(Tokens(" ", "refresh", "ada@example.com"))
        assertFalse(store.signedIn)
    }
}
