/*
 * Factory helpers that build either LiquidScreenTitle variant, text or composable content, each
 * passing an optional key through as given.
 */
package com.elsalix.uikit.screen

import androidx.compose.runtime.Composable
import com.elsalix.uikit.infra.LiquidScreenTitle

fun ZafiroScreenTitleText(value: String, key: Any? = null): LiquidScreenTitle =
    LiquidScreenTitle.Text(value = value, key = key)

fun ZafiroScreenTitleContent(
    content: @Composable () -> Unit,
    key: Any? = null
): LiquidScreenTitle = LiquidScreenTitle.Content(content = content, key = key)
