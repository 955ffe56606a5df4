/*
 * Holds one dialog's content and visibility as Compose state, so reassigning either recomposes its
 * readers.
 */
package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LiquidDialogHostEntry internal constructor(
    val id: Long,
    initialVisible: Boolean,
    content: @Composable (() -> Unit)
) {
    /**
     * Setters are module-internal; the host's upsert reassigns both.
     */
    var content by mutableStateOf(content)
        internal set
    var visible by mutableStateOf(initialVisible)
        internal set
}
