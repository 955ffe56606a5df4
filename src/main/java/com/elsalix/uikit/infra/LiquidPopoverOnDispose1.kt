package com.elsalix.uikit.infra

import androidx.compose.runtime.DisposableEffectResult

internal class LiquidPopoverOnDispose1(
    private val hostState: LiquidDialogHostState,
    private val popoverId: Long
) : DisposableEffectResult {
    /**
     * Removes only this popover's entry from the host, by its id.
     */
    override fun dispose() = hostState.remove(popoverId)
}
