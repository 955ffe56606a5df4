package com.elsalix.uikit.infra

import androidx.compose.runtime.DisposableEffectResult

/**
 * No-op result for when there is nothing to release.
 */
internal class LiquidPopoverSurfaceOnDispose1 : DisposableEffectResult {
    override fun dispose() {}
}
