package com.elsalix.uikit.infra

import androidx.compose.runtime.DisposableEffectResult

internal class LiquidPopoverSurfaceOnDispose2(
    private val unregister: () -> Unit
) : DisposableEffectResult {
    /**
     * Runs the captured unregister when the effect leaves composition.
     */
    override fun dispose() = unregister()
}
