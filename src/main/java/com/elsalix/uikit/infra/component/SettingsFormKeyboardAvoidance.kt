package com.elsalix.uikit.infra.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect

/**
 * 表单内当前需要避让键盘的目标：同一时刻只有一个 key 持有，bounds 为其根坐标区域。
 */
class SettingsFormKeyboardAvoidance {
    var activeKey by mutableStateOf<Any?>(null)
        private set
    private var bounds by mutableStateOf<Rect?>(null)
    val activeBounds: Rect? get() = bounds

    fun request(key: Any) {
        activeKey = key
    }

    /** Only the current holder can release; a stale key leaves the newer target alone. */
    fun release(key: Any) {
        if (activeKey == key) {
            activeKey = null
            bounds = null
        }
    }

    fun setActiveBounds(rect: Rect) {
        bounds = rect
    }
}

/** Provided by SettingsDetailFormScaffold; null outside it. */
val LocalSettingsFormKeyboardAvoidance = staticCompositionLocalOf<SettingsFormKeyboardAvoidance?> { null }
