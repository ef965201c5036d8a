/*
 * Shows a sign-in flow based on an emailed one-time code until the session store reports a
 * session, then loads the shopper's profile and lists their pre-orders. AccountScreen owns the
 * signed-in flag, the loaded profile, the load error and a reload counter. A LaunchedEffect keyed
 * on the flag and the counter fetches the profile through Api.meWithRefresh. SignIn saves tokens
 * and calls back to flip the flag, while SignedIn receives retry, shop and sign-out callbacks that
 * change the parent's state. OrderRow draws one order with its payment progress and opens the web
 * account page when tapped.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.ApiException
import com.ralmetia.concepts.data.Me
import com.ralmetia.concepts.data.OrderCard
import com.ralmetia.concepts.data.SessionStore
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.ink
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.line
import com.ralmetia.concepts.ui.theme.paper
import com.ralmetia.concepts.ui.theme.sage
import kotlinx.coroutines.launch

// Account tab: sign in with an emailed one-time code, then list the shopper's pre-orders.
@Composable
fun AccountScreen(store: SessionStore, onShop: () -> Unit) {
    // The flag is read from the store only on first composition; after that, remember keeps it, so
    // it changes only through the assignments in this composable.
    var signedIn by remember { mutableStateOf(store.signedIn) }
    var me by remember { mutableStateOf<Me?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Only the retry callback increments this counter, and each change restarts the effect even
    // when signedIn has not changed.
    var reloadKey by remember { mutableIntStateOf(0) }

    // Changing either key cancels any load still running and starts a new one, so signing out
    // mid-load drops the old fetch.
    LaunchedEffect(signedIn, reloadKey) {
        if (!signedIn) return@LaunchedEffect
        // Clearing the error first means that, while me is still null, SignedIn shows its loading
        // row instead of the old error during a retry.
        loadError = null
        try {
            me = Api.meWithRefresh(store)
        } catch (error: Exception) {
            // An unauthorized response means the stored session is no longer valid.
            if (error is ApiException && error.status == 401) {
                // The store is cleared before the flag flips, so the next AccountScreen reads
                // signedIn as false from the store. Flipping the flag reruns the effect, which
                // then returns early. The error message is still set, but the sign-in screen does
                // not show it. me is reset as on sign-out, so the next sign-in never shows the
                // previous account.
                store.clear()
                me = null
                signedIn = false
            }
            // For failures other than 401, me keeps its previous value, so an earlier profile
            // stays on screen beside the error and its retry button.
            loadError = error.message ?: "We could not load your account."
        }
    }

    if (!signedIn) {
        SignIn(store) { signedIn = true }
    } else {
        // The sign-out callback clears the store before resetting local state, so a later sign-in
        // starts from an empty profile and shows Loading.
        SignedIn(me, loadError, { reloadKey++ }, onShop) {
            store.clear(); me = null; loadError = null; signedIn = false
        }
    }
}

@Composable
private fun SignIn(store: SessionStore, onSignedIn: () -> Unit) {
    // Prefills the address saved in the store, or starts empty when none is stored.
    var email by remember { mutableStateOf(store.email ?: "") }
    var code by remember { mutableStateOf("") }
    // The stage moves to 1 only after requestCode succeeds, and returns to 0 only through the "Use
    // a different email" button.
    var stage by remember { mutableIntStateOf(0) } // 0 email, 1 code
    var busy by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // This scope belongs to the composition, so leaving the screen cancels a request that is still
    // in flight.
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(pagePad),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
            BrandMark("Account")
            Text("Your orders, one tap away", style = MaterialTheme.typography.headlineMedium)
            Text(
                "Sign in with your email. We send a code instead of a password.",
                color = inkSoft, style = MaterialTheme.typography.bodyLarge,
            )
            Field("Email address", email, { email = it }, KeyboardType.Email, enabled = stage == 0)
            if (stage == 1) Field("Six-digit code", code, { code = it }, KeyboardType.NumberPassword)
            note?.let { Text(it, color = sage, style = MaterialTheme.typography.bodyMedium) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
            // While busy, the button is disabled, which stops a second tap from starting a
            // concurrent request. The checks are loose: "ab@" enables stage 0, and any code of 4
            // or more characters enables stage 1, so "1234" passes and "123" does not.
            val canWork = !busy && if (stage == 0) email.contains("@") else code.length >= 4
            Button(
                onClick = {
                    if (stage == 0) {
                        scope.launch {
                            busy = true; error = null
                            try {
                                // The address is trimmed both here and in the note, so stray
                                // spaces never reach the request.
                                Api.requestCode(email.trim())
                                stage = 1; note = "We emailed a sign-in code to ${email.trim()}."
                            } catch (e: Exception) {
                                // If the exception has no message, error becomes null and no error
                                // text is shown.
                                error = e.message
                            } finally {
                                busy = false
                            }
                        }
                    } else {
                        scope.launch {
                            busy = true; error = null
                            try {
                                val tokens = Api.verify(email.trim(), code.trim())
                                // Tokens are saved before the callback runs, so the session is
                                // already in the store when the parent flips signedIn and its
                                // effect starts loading.
                                store.save(tokens)
                                onSignedIn()
                            } catch (e: Exception) {
                                error = e.message
                            } finally {
                                busy = false
                            }
                        }
                    }
                },
                enabled = canWork,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(containerColor = ink, contentColor = cream),
            ) { Text(if (busy) "One moment…" else if (stage == 0) "Email me a code" else "Sign in", style = MaterialTheme.typography.labelLarge) }
            if (stage == 1) {
                // The typed email is kept but becomes editable again. The code and the note are
                // cleared, but an earlier error stays visible.
                TextButton(onClick = { stage = 0; code = ""; note = null }) { Text("Use a different email") }
            }
            Text(
                "No password is stored on your phone. Codes expire shortly after they are sent.",
                color = inkSoft, style = MaterialTheme.typography.labelMedium,
            )
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit, keyboard: KeyboardType, enabled: Boolean = true) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        enabled = enabled,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard, imeAction = ImeAction.Done),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = paper,
            unfocusedContainerColor = paper,
            focusedBorderColor = goldDeep,
            unfocusedBorderColor = line,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun SignedIn(me: Me?, loadError: String?, onRetry: () -> Unit, onShop: () -> Unit, onSignOut: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    LazyColumn(contentPadding = PaddingValues(pagePad), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BrandMark("Your pre-orders") }
        item {
            // Falls back to "Welcome back" while the profile is loading or when the full name is
            // blank.
            val greeting = me?.fullName?.takeIf { it.isNotBlank() } ?: "Welcome back"
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(greeting, style = MaterialTheme.typography.headlineMedium)
                // Shows an empty line until the profile arrives.
                Text(me?.email.orEmpty(), color = inkSoft, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The error row appears whether or not a profile is loaded, so a failed retry after a
        // successful load shows both the error and the orders.
        if (loadError != null) {
            item { ErrorNote(loadError, { onRetry() }) }
        }
        // The loading row appears only when there is neither a profile nor an error.
        if (me == null && loadError == null) {
            item { Text("Loading…", color = inkSoft) }
        }
        // The orders section, the web payment link and sign-out are shown only once a profile has
        // loaded, so sign-out is unavailable while loading or after a failed first load.
        if (me != null) {
            item {
                SectionHeading("ORDERS")
            }
            // An empty order list is replaced by a prompt and a button that hands control to the
            // caller's shop navigation.
            if (me.orders.isEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            "No pre-orders yet. Reserve from an open batch and it will appear here.",
                            color = inkSoft,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Button(
                            onClick = onShop,
                            shape = RoundedCornerShape(50),
                            colors = ButtonDefaults.buttonColors(containerColor = ink, contentColor = cream),
                        ) { Text("Browse open batches") }
                    }
                }
            } else {
                // No key is given, so list items are identified by their position in the list.
                items(me.orders) { order -> OrderRow(order) }
            }
            item {
                // Opens the account page on the web through the platform URI handler.
                TextButton(onClick = { uriHandler.openUri(Api.web("/account")) }) {
                    Text("Pay from your account on the web instead ↗")
                }
            }
            item { TextButton(onClick = onSignOut) { Text("Sign out") } }
        }
    }
}

@Composable
internal fun OrderRow(card: OrderCard) {
    val uriHandler = LocalUriHandler.current
    // The bar shows paid over total, clamped to the range 0 to 1. For example, 15000 of 60000
    // gives 0.25, and an overpayment of 70000 of 60000 gives 1. A total of zero or less gives 0,
    // which avoids dividing by zero.
    val progress = if (card.totalNgn > 0) (card.paidNgn.toFloat() / card.totalNgn).coerceIn(0f, 1f) else 0f
    // Tapping anywhere on the card opens the same web account page as the link below the list.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { uriHandler.openUri(Api.web("/account")) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.size(64.dp).clip(RoundedCornerShape(12.dp))) {
                    RemoteImage(card.image, Modifier.fillMaxWidth())
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(card.name, maxLines = 2, style = MaterialTheme.typography.titleMedium)
                    Text(card.reference, color = inkSoft, style = MaterialTheme.typography.labelMedium)
                    if (card.batchName.isNotBlank()) {
                        Text(card.batchName, color = goldDeep, style = MaterialTheme.typography.labelMedium)
                    }
                }
                // Every underscore becomes a space, and only the first character is uppercased, so
                // "awaiting_payment" shows as "Awaiting payment".
                Pill(card.status.replace('_', ' ').replaceFirstChar { it.uppercase() }, cream, goldDeep)
            }
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(50)),
                color = sage,
                trackColor = line,
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Both amounts go through naira, so paid and total use the same formatting.
                Text("Paid ${naira(card.paidNgn)}", color = inkSoft, style = MaterialTheme.typography.labelMedium)
                Text("of ${naira(card.totalNgn)}", color = ink, style = MaterialTheme.typography.labelMedium)
            }
            // The "Next" row is shown only when the order has a non-blank milestone.
            if (card.milestone.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Next · ", color = inkSoft, style = MaterialTheme.typography.labelMedium)
                    Text(card.milestone, color = ink, style = MaterialTheme.typography.labelMedium)
                }
            }
            // This zero-size child still adds one 8dp gap from the column's spacing, which leaves
            // extra room below the last row.
            Spacer(Modifier.width(0.dp).height(0.dp))
        }
    }
}
