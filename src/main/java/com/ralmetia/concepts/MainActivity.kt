/*
 * Sets up the app's single activity and its navigation shell. A list of Route values serves as the
 * back stack: NavDisplay shows its last entry, tab taps replace the whole list, and opening a
 * product pushes onto it. Window width picks either a side rail or a bottom bar, and both are
 * hidden while a product is on top. One SessionStore, built in onCreate, is handed down to the
 * account screen.
 */
package com.ralmetia.concepts

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.ralmetia.concepts.data.SessionStore
import com.ralmetia.concepts.ui.AccountScreen
import com.ralmetia.concepts.ui.HomeScreen
import com.ralmetia.concepts.ui.ProductScreen
import com.ralmetia.concepts.ui.ShopScreen
import com.ralmetia.concepts.ui.theme.RalmeTiaTheme
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.paper

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content now draws behind the system bars, so the wide layout adds safeDrawingPadding and
        // the narrow one relies on Scaffold's padding.
        enableEdgeToEdge()

        // Built with the activity as its context on each onCreate and passed down to
        // AccountScreen.
        val store = SessionStore(this)
        setContent {
            RalmeTiaTheme {
                RalmeTiaApp(store)
            }
        }
    }
}

/** App root: a bottom bar (or rail on wide screens) around a stack navigator. */
@Composable
fun RalmeTiaApp(store: SessionStore) {
    // Starts at Home, and as a snapshot state list each add, remove or clear triggers
    // recomposition. Entries are always Route values despite the Any type.
    val backStack = remember { mutableStateListOf<Any>(Route.Home) }
    val top = backStack.lastOrNull()
    val showChrome = top !is Route.Product // full-screen detail hides the chrome

    // With a tab on top, the stack holds just that route, since products are only pushed above
    // one. So [Account] becomes [Shop], and reselecting the current tab rebuilds the same
    // one-entry stack.
    fun select(r: Route) { backStack.clear(); backStack.add(r) } // switching a tab resets the back stack
    BoxWithConstraints {
        // For example, a 900dp-wide window takes the rail branch and a 411dp phone takes the
        // bottom bar; any width change reruns this check.
        if (maxWidth >= 840.dp) {
            Row(
                Modifier.fillMaxSize().safeDrawingPadding(),
                verticalAlignment = Alignment.Top,
            ) {
                // Spacers center the rail items vertically.
                if (showChrome) NavigationRail(containerColor = paper) {
                    Spacer(Modifier.weight(1f))
                    // Exactly one item is highlighted, because the rail shows only when Home, Shop
                    // or Account is on top.
                    RailItem("Home", Icons.Filled.Home, top is Route.Home) { select(Route.Home) }
                    RailItem("Shop", Icons.Filled.Search, top is Route.Shop) { select(Route.Shop) }
                    RailItem("Account", Icons.Filled.Person, top is Route.Account) { select(Route.Account) }
                    Spacer(Modifier.weight(1f))
                }
                // On wide screens the content is bounded and centred.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                    // System back pops only while two or more entries remain, so a tab's root
                    // route stays. On a 1200dp window, content is capped at 900dp within the width
                    // the rail leaves.
                    Screens(backStack, { if (backStack.size > 1) backStack.removeLastOrNull() }, store, ::select,
                        Modifier.widthIn(max = 900.dp).fillMaxHeight())
                }
            }
        } else {
            // Scaffold's padding covers the bottom bar while it shows, so screens are not drawn
            // under it.
            Scaffold(
                containerColor = MaterialTheme.colorScheme.background,
                bottomBar = {
                    if (showChrome) NavigationBar(containerColor = paper, tonalElevation = 0.dp) {
                        // Here `this` is NavigationBar's RowScope, which BarItem needs in order to
                        // call NavigationBarItem.
                        BarItem(this, "Home", Icons.Filled.Home, top is Route.Home) { select(Route.Home) }
                        BarItem(this, "Shop", Icons.Filled.Search, top is Route.Shop) { select(Route.Shop) }
                        BarItem(this, "Account", Icons.Filled.Person, top is Route.Account) { select(Route.Account) }
                    }
                },
            ) { padding -> Screens(backStack, { if (backStack.size > 1) backStack.removeLastOrNull() }, store, ::select, Modifier.padding(padding).fillMaxSize()) }
        }
    }
}

/**
 * Maps each route type to its screen and turns the screens' callbacks into back-stack changes.
 */
@Composable
private fun Screens(
    backStack: MutableList<Any>,
    onBack: () -> Unit,
    store: SessionStore,
    select: (Route) -> Unit,
    modifier: Modifier = Modifier,
) {
    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        modifier = modifier,
        entryProvider = entryProvider {
            // Opening an item pushes a Product above Home, which hides the chrome; onSeeAll goes
            // through select and replaces Home with Shop.
            entry<Route.Home> {
                HomeScreen(
                    onOpen = { backStack.add(Route.Product(it.slug)) },
                    onSeeAll = { select(Route.Shop) },
                )
            }
            entry<Route.Shop> { ShopScreen(onOpen = { backStack.add(Route.Product(it.slug)) }) }
            entry<Route.Account> {
                AccountScreen(store = store, onShop = { select(Route.Shop) })
            }
            // Related items push another Product, as in [Shop, Product("a"), Product("b")]. This
            // screen's own back pops without the size guard, which cannot empty the stack because
            // a Product is never the first entry.
            entry<Route.Product> { args ->
                ProductScreen(
                    slug = args.slug,
                    onBack = { backStack.removeLastOrNull() },
                    onOpen = { backStack.add(Route.Product(it.slug)) },
                )
            }
        },
    )
}

/**
 * Rail entry for wide screens: selected items get goldDeep on a cream indicator and the rest get
 * inkSoft, the same as BarItem.
 */
@Composable
private fun RailItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    NavigationRailItem(
        selected = selected, onClick = onClick,
        icon = { Icon(icon, label) }, label = { Text(label, style = MaterialTheme.typography.labelMedium) },
        colors = NavigationRailItemDefaults.colors(
            selectedIconColor = goldDeep, selectedTextColor = goldDeep, indicatorColor = cream,
            unselectedIconColor = inkSoft, unselectedTextColor = inkSoft,
        )
    )
}

/**
 * Bottom-bar twin of RailItem, taking the RowScope that NavigationBarItem must be called on.
 */
@Composable
private fun BarItem(scope: RowScope, label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    scope.NavigationBarItem(
        selected = selected, onClick = onClick,
        icon = { Icon(icon, label) }, label = { Text(label, style = MaterialTheme.typography.labelMedium) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = goldDeep, selectedTextColor = goldDeep, indicatorColor = cream,
            unselectedIconColor = inkSoft, unselectedTextColor = inkSoft,
        )
    )
}
