package com.elsalix.uikit.base

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

/**
 * The theme style that themed components render in.
 */
val LocalThemeStyle = staticCompositionLocalOf { ThemeStyle.LiquidGlass }

/**
 * Whether the app is in dark mode. Glass surfaces pick their tints and effects from it.
 */
val LocalAppDarkTheme = staticCompositionLocalOf { false }

/**
 * Sets up the Material colour scheme for [darkTheme] (the wallpaper-based dynamic scheme on
 * Android 12 and up when [dynamicColor] is on) and provides the theme style and dark mode to the
 * kit's components.
 */
@Composable
fun BaseTheme(
    darkTheme: Boolean,
    dynamicColor: Boolean,
    themeStyle: ThemeStyle = LocalThemeStyle.current,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }
    CompositionLocalProvider(
        LocalThemeStyle provides themeStyle,
        LocalAppDarkTheme provides darkTheme
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content
        )
    }
}
