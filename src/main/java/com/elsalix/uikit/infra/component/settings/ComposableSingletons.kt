package com.elsalix.uikit.infra.component.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Holds shared empty column lambdas, so callers reuse one instance each.
 */
object ComposableSingletons {

    /** Empty column content lambdas used by SettingsSpecPageContent.kt. */
    @Suppress("UNCHECKED_CAST")
    object SettingsSpecPageContentKt {
        internal val `lambda$1878718901`: Function3<ColumnScope, Composer, Int, Unit> =
            composableLambdaInstance(
                1878718901,
                false
            ) { scope: ColumnScope, composer: Composer, changed: Int ->
                sourceInformation(composer, "C:SettingsSpecPageContent.kt#vcibhy")
                // Runs the body unless the changed mask reads 16 under 0x11 (bit 4 set, bit 0
                // clear) and the composer allows skipping.
                if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                    // Trace events fire only while a trace is recording; between them the body
                    // emits nothing.
                    if (isTraceInProgress()) traceEventStart(
                        1878718901,
                        changed,
                        -1,
                        "com.elsalix.uikit.infra.component.settings.ComposableSingletons\$SettingsSpecPageContentKt.lambda\$1878718901.<anonymous> (SettingsSpecPageContent.kt:41)"
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    // When skipped, this moves past the lambda's group and keeps what it composed
                    // before.
                    composer.skipToGroupEnd()
                }
            } as Function3<ColumnScope, Composer, Int, Unit>

        /**
         * Same empty body as the lambda above, under its own key.
         */
        internal val `lambda$1302260112`: Function3<ColumnScope, Composer, Int, Unit> =
            composableLambdaInstance(
                1302260112,
                false
            ) { scope: ColumnScope, composer: Composer, changed: Int ->
                sourceInformation(composer, "C:SettingsSpecPageContent.kt#vcibhy")
                if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                    if (isTraceInProgress()) traceEventStart(
                        1302260112,
                        changed,
                        -1,
                        "com.elsalix.uikit.infra.component.settings.ComposableSingletons\$SettingsSpecPageContentKt.lambda\$1302260112.<anonymous> (SettingsSpecPageContent.kt:42)"
                    )
                    if (isTraceInProgress()) traceEventEnd()
                } else {
                    composer.skipToGroupEnd()
                }
            } as Function3<ColumnScope, Composer, Int, Unit>
    }
}
