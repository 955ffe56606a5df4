/*
 * Lays out TV screens on a fixed design grid that is scaled to fit the available width.
 * TvDesignBox measures the width and provides the size of one unit through LocalDu. du and dsp
 * then turn plain numbers into dp and text sizes, which Art and TvText use for positions and
 * sizes. These helpers scale only when called inside TvDesignBox; outside it, one unit stays 1 dp.
 */
package com.taldavio.tv

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Width of the design canvas in units; in a 960 dp wide box, one unit is 960 / 1672 ≈ 0.574 dp.
 */
const val TV_DESIGN_WIDTH = 1672f

// Size of one design unit; TvDesignBox sets it so that TV_DESIGN_WIDTH units span the available width.
val LocalDu: ProvidableCompositionLocal<Dp> = staticCompositionLocalOf { 1.dp }

/**
 * Multiplies the provided unit size by the number, so in that box 100.du is about 57.4 dp.
 */
val Number.du: Dp @Composable get() = (LocalDu.current * toFloat())

// Design units as a text size that ignores the user's font scale.
val Number.dsp: TextUnit
    /**
     * Converts the unit length to pixels, then to sp, which divides by fontScale; at fontScale 1
     * and 1 dp per unit, 20.dsp is 20 sp.
     */
    @Composable get() = with(LocalDensity.current) {
        (LocalDu.current * toFloat()).toPx().toSp()
    }

val Figtree = FontFamily(
    Font(R.font.figtree_regular, FontWeight.Normal),
    Font(R.font.figtree_medium, FontWeight.Medium),
    Font(R.font.figtree_semibold, FontWeight.SemiBold),
    Font(R.font.figtree_bold, FontWeight.Bold),
    Font(R.font.figtree_extrabold, FontWeight.ExtraBold),
)

@Composable
fun TvDesignBox(content: @Composable () -> Unit) = BoxWithConstraints(Modifier.fillMaxSize()) {
    CompositionLocalProvider(LocalDu provides (maxWidth / TV_DESIGN_WIDTH), content = content)
}

/**
 * Stretches the image to exactly w by h units at offset x, y, ignoring its aspect ratio; the null
 * description leaves it unannounced to accessibility services.
 */
@Composable
fun Art(res: Int, x: Number, y: Number, w: Number, h: Number) = Image(painterResource(res), null,
    Modifier.offset(x.du, y.du).size(w.du, h.du), contentScale = ContentScale.FillBounds)

/**
 * Draws single-line Figtree text; the merge applies font padding off and a centred, trimmed line
 * height over the caller's style.
 */
@Composable
fun TvText(text: String, size: Number, modifier: Modifier = Modifier, color: Color = Color.White,
           weight: FontWeight = FontWeight.Normal, textAlign: TextAlign = TextAlign.Start,
           spacing: TextUnit = TextUnit.Unspecified, style: TextStyle = TextStyle.Default) = Text(text, modifier, color,
    fontSize = size.dsp, fontWeight = weight, fontFamily = Figtree, letterSpacing = spacing, textAlign = textAlign,
    maxLines = 1, style = style.merge(TextStyle(platformStyle = PlatformTextStyle(false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both))))
