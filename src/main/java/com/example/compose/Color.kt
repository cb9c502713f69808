/*
 * Defines two parallel sets of color constants named after Material color roles, one for a light
 * scheme and one for a dark scheme, plus a separate seed color. Each is a top-level immutable
 * Compose Color built from a packed hexadecimal literal.
 */
package com.example.compose

import androidx.compose.ui.graphics.Color

/**
 * Color(Long) reads the literal as 0xAARRGGBB, so 0xFF006D3E is alpha FF (fully opaque), red 00,
 * green 6D, blue 3E. Every literal in this file starts with FF, so all colors are opaque.
 */
val md_theme_light_primary = Color(0xFF006D3E)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFF77FCAC)
val md_theme_light_onPrimaryContainer = Color(0xFF00210F)
val md_theme_light_secondary = Color(0xFF4F6354)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFD1E8D5)
val md_theme_light_onSecondaryContainer = Color(0xFF0C1F13)
val md_theme_light_tertiary = Color(0xFF3B6470)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFBEEAF7)
val md_theme_light_onTertiaryContainer = Color(0xFF001F26)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
val md_theme_light_background = Color(0xFFFBFDF8)
val md_theme_light_onBackground = Color(0xFF191C1A)
val md_theme_light_outline = Color(0xFF717971)
val md_theme_light_inverseOnSurface = Color(0xFFF0F1EC)
val md_theme_light_inverseSurface = Color(0xFF2E312E)
/**
 * Light inversePrimary repeats dark primary (0xFF58DE92), and dark inversePrimary repeats light
 * primary, so the two sets mirror each other. Keeping that pairing after changing a primary
 * requires editing both sets.
 */
val md_theme_light_inversePrimary = Color(0xFF58DE92)
/**
 * Light surfaceTint equals light primary; the dark set keeps the same match.
 */
val md_theme_light_surfaceTint = Color(0xFF006D3E)
val md_theme_light_outlineVariant = Color(0xFFC0C9C0)
val md_theme_light_scrim = Color(0xFF000000)
val md_theme_light_surface = Color(0xFFF8FAF5)
val md_theme_light_onSurface = Color(0xFF191C1A)
val md_theme_light_surfaceVariant = Color(0xFFDCE5DB)
val md_theme_light_onSurfaceVariant = Color(0xFF414942)
/**
 * The dark set repeats the light set's role names in the same order, so each light constant has
 * one dark counterpart.
 */
val md_theme_dark_primary = Color(0xFF58DE92)
val md_theme_dark_onPrimary = Color(0xFF00391E)
val md_theme_dark_primaryContainer = Color(0xFF00522D)
val md_theme_dark_onPrimaryContainer = Color(0xFF77FCAC)
val md_theme_dark_secondary = Color(0xFFB6CCB9)
val md_theme_dark_onSecondary = Color(0xFF213527)
val md_theme_dark_secondaryContainer = Color(0xFF384B3D)
val md_theme_dark_onSecondaryContainer = Color(0xFFD1E8D5)
val md_theme_dark_tertiary = Color(0xFFA3CDDA)
val md_theme_dark_onTertiary = Color(0xFF023640)
val md_theme_dark_tertiaryContainer = Color(0xFF214C57)
val md_theme_dark_onTertiaryContainer = Color(0xFFBEEAF7)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val md_theme_dark_background = Color(0xFF191C1A)
val md_theme_dark_onBackground = Color(0xFFE1E3DE)
val md_theme_dark_outline = Color(0xFF8A938B)
val md_theme_dark_inverseOnSurface = Color(0xFF191C1A)
val md_theme_dark_inverseSurface = Color(0xFFE1E3DE)
val md_theme_dark_inversePrimary = Color(0xFF006D3E)
val md_theme_dark_surfaceTint = Color(0xFF58DE92)
val md_theme_dark_outlineVariant = Color(0xFF414942)
/**
 * The scrim is pure black in both sets.
 */
val md_theme_dark_scrim = Color(0xFF000000)
val md_theme_dark_surface = Color(0xFF111411)
val md_theme_dark_onSurface = Color(0xFFC5C7C2)
val md_theme_dark_surfaceVariant = Color(0xFF414942)
val md_theme_dark_onSurfaceVariant = Color(0xFFC0C9C0)

/**
 * The seed color is not referenced by either set in this file.
 */
val seed = Color(0xFF00A963)
