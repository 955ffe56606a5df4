package com.taldavio.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/**
 * The pairing screen: the code to type on the phone and how long it stays valid, counted down
 * once a second by pairScreenClock from the absolute deadline expiresAt.
 */
@Composable
fun PairScreen(code: String, expiresAt: Long) {
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) { pairScreenClock(now) }
    Box(Modifier.fillMaxSize()) {
        Art(R.drawable.tv_pair_bg, 0, 0, TV_DESIGN_WIDTH, 941)
        Art(R.drawable.tv_logo, 96, 72, 300, 92)
        TvText(code, 132, Modifier.offset(96.du, 330.du), weight = FontWeight.ExtraBold, spacing = 18.dsp)
        // clock clamps a passed deadline to 0:00 until the next answer brings a fresh code.
        TvText(
            stringResource(R.string.tv_code_valid, clock(expiresAt - now.longValue)), 32,
            Modifier.offset(100.du, 500.du), color = TvColors.muted,
        )
        Art(R.drawable.tv_qr_logo, 1116, 230, 440, 440)
    }
}
