package com.taldavio.tv

import androidx.compose.ui.graphics.Color

/**
 * The TV screens' palette: the brand orange for focus and accents, a deeper orange for the dark
 * end of gradients, muted text, and the empty part of the progress track.
 */
object TvColors {
    val orange = Color(0xFFFF8A00)
    val orangeDeep = Color(0xFFE85D00)
    val muted = Color(0xFFB9ADA5)
    val track = Color(0x40FFFFFF)
}
