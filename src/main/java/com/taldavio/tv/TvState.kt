/*
 * Snapshot of the screen's phase, connectivity, current command and player error, published as one
 * value.
 */
package com.taldavio.tv

data class TvState(
    val phase: TvPhase = TvPhase.Loading,
    val offline: Boolean = false,
    val media: TvCommand? = null,
    val error: Boolean = false,
)
