/*
 * Lists three bottom-edge popover placements: end, center and start.
 */
package com.elsalix.uikit.infra

enum class PopoverAlignment {
    BottomEnd,
    BottomCenter,
    BottomStart,
}
