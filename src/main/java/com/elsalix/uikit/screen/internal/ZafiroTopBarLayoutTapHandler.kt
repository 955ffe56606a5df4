/*
 * Supplies a pointer input handler that consumes tap gestures on the top bar layout.
 */
package com.elsalix.uikit.screen.internal

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// 顶栏的点击处理: 检测点击但不做任何操作。
internal object ZafiroTopBarLayoutTapHandler : PointerInputEventHandler {
    /**
     * The empty onTap still lets detectTapGestures claim each tap.
     */
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { })
}
