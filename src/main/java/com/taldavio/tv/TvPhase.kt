/*
 * Lists the screen phases: startup, showing a pairing code, paired and idle, and playing media.
 */
package com.taldavio.tv

sealed interface TvPhase {
    data object Loading : TvPhase

    data class Pairing(val code: String, val expiresAt: Long) : TvPhase

    data class Ready(val name: String) : TvPhase

    data object Playing : TvPhase
}
