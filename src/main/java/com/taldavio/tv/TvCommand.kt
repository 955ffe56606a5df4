/*
 * Holds one TV command as an immutable value, where only control may be null.
 */
package com.taldavio.tv

data class TvCommand(
    val action: String,
    val at: Long,
    val url: String,
    val title: String,
    val subtitle: String,
    val live: Boolean,
    val startMs: Long,
    val control: String?,
    val positionMs: Long
)
