package com.ralmetia.concepts.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** A call the server refused: its HTTP status and the message it gave. */
class ApiException(val status: Int, message: String) : Exception(message)

/**
 * The shop's HTTP API (JSON) and its website. [base] is the one setting: the shop's site unless
 * the "ralmetia.base" system property names another, so runs and tests can point it at the
 * stand-in server in stubs/. Calls run on the IO dispatcher.
 */
object Api {
    var base: String = System.getProperty("ralmetia.base") ?: "https://acmeware.example"

    /** The website's address of a path such as /product/<slug>. */
    fun web(path: String) = base + path

    /** The full address of an image path the API gave; null (or blank) stays null. */
    fun absolute(path: String?): String? =
        path?.takeIf(String::isNotBlank)?.let { if (it.startsWith("http")) it else base + it }

    suspend fun catalogue(
        query: String = "",
        category: String? = null,
        status: String? = null,
        limit: Int = 24,
        offset: Int = 0,
    ): Catalogue {
        val params = listOf("q" to query, "category" to category, "status" to status, "limit" to "$limit", "offset" to "$offset")
            .filter { !it.second.isNullOrBlank() }
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val o = call("GET", "/api/catalogue?$params")
        return Catalogue(
            total = o.optInt("total"),
            open = o.optInt("open"),
            all = o.optInt("all"),
            items = o.optJSONArray("items").items(),
            categories = o.optJSONArray("categories").categories(),
        )
    }

    /** Throws ApiException 404 for an unknown slug. */
    suspend fun product(slug: String): Detail {
        val o = call("GET", "/api/products/" + URLEncoder.encode(slug, "UTF-8"))
        return Detail(
            item = (o.optJSONObject("item") ?: JSONObject()).itemOf(),
            description = o.optString("description"),
            origin = o.optString("origin"),
            specs = o.optJSONArray("specs").specs(),
            images = o.optJSONArray("images").strings(),
            batchName = o.optString("batch_name"),
            opensAt = o.optString("opens_at").takeIf(String::isNotBlank),
            closesAt = o.optString("closes_at").takeIf(String::isNotBlank),
            depositPercent = o.optInt("deposit_percent"),
            installmentOptions = o.optJSONArray("installment_options").ints(),
            related = o.optJSONArray("related").items(),
        )
    }

    /** Asks the shop to email a one-time sign-in code to [email]. */
    suspend fun requestCode(email: String) {
        call("POST", "/api/auth/code", JSONObject().put("email", email))
    }

    suspend fun verify(email: String, code: String): Tokens =
        call("POST", "/api/auth/verify", JSONObject().put("email", email).put("code", code)).tokens()

    /**
     * Loads the shopper with the stored access token. On a 401 the refresh token is swapped once
     * for new tokens, which are saved, and the load is tried again; a refused refresh throws its
     * own 401.
     */
    suspend fun meWithRefresh(store: SessionStore): Me {
        try {
            return me(store.access)
        } catch (e: ApiException) {
            if (e.status != 401) throw e
        }
        val tokens = call("POST", "/api/auth/refresh", JSONObject().put("refresh", store.refreshToken.orEmpty())).tokens()
        store.save(tokens)
        return me(tokens.access)
    }

    private suspend fun me(access: String?): Me {
        val o = call("GET", "/api/me", token = access)
        return Me(email = o.optString("email"), fullName = o.optString("full_name"), orders = o.optJSONArray("orders").orders())
    }

    private fun JSONObject.tokens() = Tokens(getString("access"), getString("refresh"), getString("email"))

    private suspend fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject =
        withContext(Dispatchers.IO) {
            val http = URL(base + path).openConnection() as HttpURLConnection
            try {
                http.requestMethod = method
                http.connectTimeout = 15_000
                http.readTimeout = 15_000
                http.setRequestProperty("Accept", "application/json")
                if (token != null) http.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    http.doOutput = true
                    http.setRequestProperty("Content-Type", "application/json")
                    http.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = http.responseCode
                val text = (if (status < 400) http.inputStream else http.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (status >= 400) {
                    // The server's own message when it sent one, so the screens can show it.
                    val message = runCatching { JSONObject(text).optString("error") }.getOrNull()
                    throw ApiException(status, message?.takeIf(String::isNotBlank) ?: "The shop answered with error $status.")
                }
                JSONObject(text)
            } finally {
                http.disconnect()
            }
        }
}

// JSON extensions — each reads one response shape; missing keys fall back to the
// opt* defaults, and blank optional strings become null.

internal fun JSONObject.itemOf() = Item(
    id = optString("id"),
    slug = optString("slug"),
    name = optString("name"),
    tagline = optString("tagline"),
    category = optString("category"),
    priceNgn = optLong("price_ngn"),
    vatNgn = optLong("vat_ngn"),
    marketPriceNgn = optLong("market_price_ngn"),
    image = optString("image").takeIf(String::isNotBlank),
    batchName = optString("batch_name"),
    saleState = optString("sale_state", "open"),
    opensAt = optString("opens_at").takeIf(String::isNotBlank),
    closesAt = optString("closes_at").takeIf(String::isNotBlank),
)

/**
 * A null array gives an empty list. Entries that are not objects are skipped, so the result can be
 * shorter than length().
 */
internal fun JSONArray?.items(): List<Item> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it)?.itemOf() }

/**
 * Blank entries are dropped rather than kept as empty strings.
 */
internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optString(it).takeIf(String::isNotBlank) }

internal fun JSONArray?.categories(): List<Category> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        val slug = o.optString("slug")
        // Entries without a slug are dropped. A missing name falls back to the slug.
        if (slug.isBlank()) null else Category(slug, o.optString("name", slug))
    }

/**
 * Unlike the other readers, nothing is skipped here. A non-numeric entry becomes 0, so positions
 * are preserved.
 */
internal fun JSONArray?.ints(): List<Int> =
    if (this == null) emptyList() else (0 until length()).map { optInt(it) }

internal fun JSONArray?.specs(): List<Spec> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        // Kept even when label or value is missing; those read as empty strings.
        Spec(o.optString("label"), o.optString("value"))
    }

internal fun JSONArray?.orders(): List<OrderCard> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        OrderCard(
            id = o.optString("id"),
            reference = o.optString("reference"),
            name = o.optString("product_name"),
            image = o.optString("product_image").takeIf(String::isNotBlank),
            batchName = o.optString("batch_name"),
            totalNgn = o.optLong("total_ngn"),
            paidNgn = o.optLong("paid_ngn"),
            status = o.optString("status"),
            milestone = o.optString("milestone"),
        )
    }
