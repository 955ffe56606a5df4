/*
 * Three states: no axis chosen yet, horizontal, or vertical.
 */
package com.elsalix.uikit.infra.component

/** 增量方向判断时的识别轴 */
enum class DragAxis {
    Undecided,
    Horizontal,
    Vertical
}
