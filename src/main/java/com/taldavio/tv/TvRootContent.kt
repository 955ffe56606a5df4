/*
 * Draws the TV root by collecting the view model's state flow as Compose state, so each new state
 * recomposes the tree. Inside TvDesignBox, a full-size black Box hosts one screen chosen by the
 * current phase, and the offline badge is layered on top.
 */
package com.taldavio.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel

// Root TV content: shows the screen matching the current phase, plus the offline badge.
internal val tvRootContent: @Composable () -> Unit = {
    val vm: TvViewModel = viewModel()
    val state by vm.state.collectAsState()
    TvDesignBox {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            when (val phase = state.phase) {
                TvPhase.Loading -> Spinner(Modifier.align(Alignment.Center).size(110.du))
                is TvPhase.Pairing -> PairScreen(phase.code, phase.expiresAt)
                is TvPhase.Ready -> ReadyScreen()
                // With no media yet, the Playing phase shows nothing but the black background.
                TvPhase.Playing -> state.media?.let { media ->
                    PlayerScreen(vm, media, state.error)
                }
            }
            // Placed after the phase screen so the Box stacks the badge above it.
            if (state.offline) {
                OfflineBadge()
            }
        }
    }
}
