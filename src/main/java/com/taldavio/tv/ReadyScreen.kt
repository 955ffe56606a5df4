/*
 * Lays out the idle screen as layered art plus one centred line of text in a full-size box.
 */
package com.taldavio.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

// Paired and idle: the app's art and name while the TV waits for the phone to send something.
@Composable
fun ReadyScreen() {
    Box(Modifier.fillMaxSize()) {
        // The background art is drawn first, so the logo and name drawn after it sit on top.
        Art(R.drawable.tv_ready_bg, 0, 0, TV_DESIGN_WIDTH, 941)
        Art(R.drawable.tv_logo, 686, 330, 300, 92)
        // Because this Box spans the full design width, Center alignment keeps the name
        // horizontally centred whatever its length.
        Box(Modifier.offset(0.du, 470.du).width(TV_DESIGN_WIDTH.du), contentAlignment = Alignment.Center) {
            TvText(stringResource(R.string.tv_app_name), 40, weight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        }
    }
}
