/*
 * Shows an indeterminate progress ring in the TV palette, with a spoken label for accessibility.
 */
package com.taldavio.tv

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

// The orange loading ring, announced as "Loading"; the caller places and sizes it.
@Composable
fun Spinner(modifier: Modifier) {
    // The label is read here, outside the semantics block, because stringResource must be called
    // during composition.
    val loading = stringResource(R.string.tv_loading)
    CircularProgressIndicator(
        modifier = modifier.semantics { contentDescription = loading },
        color = TvColors.orange,
        strokeWidth = 8.du,
        trackColor = Color(0x22FFFFFF),
    )
}
