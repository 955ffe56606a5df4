package com.elsalix.uikit.base

/**
 * The look every themed component renders in. The components switch on it with exhaustive
 * `when`s, so a new style must be handled in each of them.
 */
enum class ThemeStyle {
    LiquidGlass,
    Material3,
    Material3Expressive,
}
