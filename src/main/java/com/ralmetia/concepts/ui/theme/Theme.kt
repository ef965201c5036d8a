/*
 * Defines the app's Material3 theme. Named warm colours are mapped into one light colour scheme,
 * and a typography set puts serif faces on the display and headline styles. RalmeTiaTheme hands
 * both to MaterialTheme around its content. Colors and Type are private, so they reach the UI only
 * through that call.
 */
package com.ralmetia.concepts.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Warm cream surfaces, deep ink type, a gold-brown secondary and a terracotta
// tertiary accent.

// Surfaces
val milk = Color(0xFFFBF7EF)
/**
 * Cream is the primary container, the secondary container and surfaceVariant, so changing it
 * shifts all three.
 */
val cream = Color(0xFFF3EADB)
val paper = Color(0xFFFFFDF8)

// Type on light
val ink = Color(0xFF211D18)
/**
 * In Colors, inkSoft is set only as onSurfaceVariant.
 */
val inkSoft = Color(0xFF5A544B)

// Accents
val gold = Color(0xFFB99A5F)
/**
 * The secondary role uses goldDeep. Lighter gold is not referenced by Colors.
 */
val goldDeep = Color(0xFF8A6F3C)

// Tertiary accent
val Terracotta = Color(0xFFB45B3E)

// Supporting semantics
val sage = Color(0xFF5C7A5E)
/**
 * Line becomes outlineVariant, while outline uses its own literal tone.
 */
val line = Color(0xFFE2D8C6)

/**
 * Roles left out here, such as errorContainer or inverseSurface, take the lightColorScheme
 * defaults. Because surfaceTint equals surface (paper), tonal elevation tints paper with paper and
 * gives no visible colour shift.
 */
private val Colors = lightColorScheme(
    primary = ink,
    onPrimary = milk,
    primaryContainer = cream,
    onPrimaryContainer = ink,

    secondary = goldDeep,
    onSecondary = paper,
    secondaryContainer = cream,
    onSecondaryContainer = ink,

    tertiary = Terracotta,
    onTertiary = paper,

    background = milk,
    onBackground = ink,
    surface = paper,
    onSurface = ink,
    surfaceVariant = cream,
    onSurfaceVariant = inkSoft,
    surfaceTint = paper,

    outline = Color(0xFFCBBCA3),
    outlineVariant = line,

    error = Color(0xFF9B2C2C),
)

// Serif for the display and headline styles, the default family everywhere else.
private val Type = androidx.compose.material3.Typography(
    displaySmall = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 34.sp,
        lineHeight = 38.sp,
        letterSpacing = (-0.4).sp,
    ),
    headlineMedium = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 26.sp,
        lineHeight = 32.sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 21.sp,
        lineHeight = 28.sp,
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 19.sp,
        lineHeight = 25.sp,
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 21.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.2.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.4.sp),
    labelSmall = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.6.sp),
)

/**
 * Only composables inside this call read these colours and styles through
 * MaterialTheme.colorScheme and MaterialTheme.typography. Composables outside it get the plain
 * Material3 defaults.
 */
@Composable
fun RalmeTiaTheme(content: @Composable () -> Unit) {
    // RalmeTiaTheme always applies this light scheme, whatever the system dark setting; text styles
    // left out of Type keep the Material3 defaults.
    MaterialTheme(
        colorScheme = Colors,
        typography = Type,
        content = content,
    )
}
