/*
 * Holds fixed composable lambdas for an account screen. Each is a top-level val, so one lambda
 * instance is built once and reused. The receiver type decides where each one fits: the RowScope
 * ones fit row-scoped content slots such as a button's content, and the LazyItemScope ones fit the
 * body of a lazy list item.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.inkSoft

/**
 * goldDeep styles this label as a link, the same colour as the full-account link below.
 */
internal val useDifferentEmailLink: @Composable RowScope.() -> Unit = { Text("Use a different email", color = goldDeep) }

internal val accountBrandMark: @Composable LazyItemScope.() -> Unit = { BrandMark("Account") }

internal val accountLoadingBlock: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

internal val yourOrdersHeading: @Composable LazyItemScope.() -> Unit = { SectionHeading("Your orders") }

internal val browseOpenItemsButtonText: @Composable RowScope.() -> Unit = { Text("Browse open items") }

internal val fullAccountLinkText: @Composable RowScope.() -> Unit = { Text("Open the full account on harborlane.example", color = goldDeep) }

/**
 * inkSoft gives sign-out a muted tone next to the gold links.
 */
internal val signOutText: @Composable RowScope.() -> Unit = { Text("Sign out", color = inkSoft) }
