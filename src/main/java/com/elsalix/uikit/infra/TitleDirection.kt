/*
 * Enumerates three title direction values, Forward, Back and None, which LiquidTopBar takes as a
 * parameter.
 */
package com.elsalix.uikit.infra

enum class TitleDirection {
    Forward,
    Back,
    None,
}
