/*
 * Immutable value carrying a paired flag, a code, its expiry and a name.
 */
package com.taldavio.tv

data class Pairing(
    val paired: Boolean,
    val code: String,
    val expiresIn: Int,
    val name: String,
)
