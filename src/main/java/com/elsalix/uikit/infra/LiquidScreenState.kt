package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 屏幕状态：标题、按钮显示与点击回调，由 [LiquidScreen] 读取。
 *
 * Every value is Compose state, so a screen recomposes when [rememberLiquidScreenState] is called
 * again with other arguments.
 */
class LiquidScreenState internal constructor(
    title: LiquidScreenTitle,
    isTitleCollapsible: Boolean,
    showLeftButton: Boolean,
    showRightButton: Boolean,
    showBlurLayer: Boolean,
    onLeftClick: (() -> Unit)?,
    onRightClick: (() -> Unit)?
) {
    var title by mutableStateOf(title)
        internal set

    /**
     * Which way a new title slides in; a title change moves forward unless set otherwise.
     */
    var titleDirection by mutableStateOf(TitleDirection.Forward)

    private var titleCollapsible by mutableStateOf(isTitleCollapsible)

    var showLeftButton by mutableStateOf(showLeftButton)
        internal set
    var showRightButton by mutableStateOf(showRightButton)
        internal set
    var showBlurLayer by mutableStateOf(showBlurLayer)
        internal set
    var onLeftClick by mutableStateOf(onLeftClick)
        internal set
    var onRightClick by mutableStateOf(onRightClick)
        internal set

    /**
     * Status bar inset plus the button slot, as last published by the screen.
     */
    private var actionBarHeight: Dp = 0.dp

    fun isTitleCollapsible(): Boolean = titleCollapsible

    fun setActionBarHeight(height: Dp) {
        actionBarHeight = height
    }

    internal fun update(
        title: LiquidScreenTitle,
        isTitleCollapsible: Boolean,
        showLeftButton: Boolean,
        showRightButton: Boolean,
        showBlurLayer: Boolean,
        onLeftClick: (() -> Unit)?,
        onRightClick: (() -> Unit)?
    ) {
        this.title = title
        titleCollapsible = isTitleCollapsible
        this.showLeftButton = showLeftButton
        this.showRightButton = showRightButton
        this.showBlurLayer = showBlurLayer
        this.onLeftClick = onLeftClick
        this.onRightClick = onRightClick
    }
}

/**
 * The state is created once; later calls write their arguments into it.
 */
@Composable
fun rememberLiquidScreenState(
    title: LiquidScreenTitle = LiquidScreenTitle.Text(""),
    isTitleCollapsible: Boolean = false,
    showLeftButton: Boolean = true,
    showRightButton: Boolean = true,
    showBlurLayer: Boolean = true,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null
): LiquidScreenState {
    val state = remember {
        LiquidScreenState(
            title,
            isTitleCollapsible,
            showLeftButton,
            showRightButton,
            showBlurLayer,
            onLeftClick,
            onRightClick
        )
    }
    state.update(
        title,
        isTitleCollapsible,
        showLeftButton,
        showRightButton,
        showBlurLayer,
        onLeftClick,
        onRightClick
    )
    return state
}
