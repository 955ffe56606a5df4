/*
 * Single-method callback receiving every event GlobalTouchDispatcher dispatches; writable as a
 * lambda.
 */
package com.elsalix.uikit.infra

import android.view.MotionEvent

fun interface GlobalTouchInterceptor {
    fun onDispatchTouchEvent(event: MotionEvent)
}
