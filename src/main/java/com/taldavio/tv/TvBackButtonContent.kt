/*
 * Draws the inside of a back button as a pill-shaped row. It holds an arrow icon and a label, and
 * its fill and outline switch to warmer, stronger values while the button has focus.
 */
package com.taldavio.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

// Back button content; the parameter tells whether the button has focus.
internal val tvBackButtonContent: @Composable (Boolean) -> Unit = { focused ->
    Row(
        modifier = Modifier.fillMaxWidth().fillMaxHeight().clip(CircleShape)
            .background(Color(if (focused) 0xCC3A2416 else 0x99201512))
            .border(2.du, if (focused) TvColors.orange else Color(0x33FFFFFF), CircleShape),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description of its own, because the label text next to it already names
        // the button.
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = null,
            modifier = Modifier.size(38.du),
            tint = Color.White,
        )
        // This fixed gap keeps the arrow and label apart, while the row centres them as one group.
        Spacer(Modifier.width(16.du))
        // The label uses a medium weight at size 24, and its colour does not change with focus.
        TvText(stringResource(R.string.tv_back), 24, weight = FontWeight.Medium)
    }
}
