package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable

/**
 * 屏幕标题：纯文本或自定义内容。
 *
 * Both variants compare by value, so an equal title given again does not start the title
 * transition; a non-null key takes the place of the value as the transition's content key.
 */
sealed class LiquidScreenTitle {
    abstract val key: Any?

    data class Text(val value: String, override val key: Any? = null) : LiquidScreenTitle()

    data class Content(
        val content: @Composable () -> Unit,
        override val key: Any? = null
    ) : LiquidScreenTitle()
}
