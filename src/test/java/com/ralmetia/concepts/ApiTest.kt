package com.ralmetia.concepts

import androidx.test.core.app.ApplicationProvider
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.ApiException
import com.ralmetia.concepts.data.SessionStore
import com.ralmetia.concepts.data.Tokens
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Api's refresh and error paths against the stand-in, whose access tokens last one second here. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule val shop = ShopRule(accessTtl = Duration.ofSeconds(1))
    private val store = SessionStore(ApplicationProvider.getApplicationContext())

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        Api.requestCode("ada@example.com")
        val tokens = Api.verify("ada@example.com", shop.stub.lastCode("ada@example.com"))
        store.save(tokens)
        Thread.sleep(1_200)
        assertEquals("Ada Obi", Api.meWithRefresh(store).fullName)
        assertNotEquals(tokens.access, store.access)
        assertNotEquals(tokens.refreshToken, store.refreshToken)
    }

    @Test
    fun aRefusedRefreshThrows401() {
        store.save(Tokens("stale", "stale", "ada@example.com"))
        val e = assertThrows(ApiException::class.java) { runBlocking { Api.meWithRefresh(store) } }
        assertEquals(401, e.status)
    }

    @Test
    fun aFailedCallCarriesItsStatusAndMessage() {
        val e = assertThrows(ApiException::class.java) { runBlocking { Api.product("no-such-item") } }
        assertEquals(404, e.status)
        assertEquals("We could not find that item.", e.message)
    }
}
