/*
 * Fans each dispatched touch event out to all registered interceptors, in the order they
 * registered.
 */
package com.elsalix.uikit.infra

import android.view.MotionEvent

object GlobalTouchDispatcher {
    private val interceptors = mutableListOf<GlobalTouchInterceptor>()

    fun register(interceptor: GlobalTouchInterceptor): () -> Unit {
        interceptors.add(interceptor)
        // Makes the returned closure remove its interceptor only once; later calls do nothing.
        var registered = true
        return {
            if (registered) interceptors.remove(interceptor)
            registered = false
        }
    }

    fun dispatch(event: MotionEvent) {
        if (interceptors.isEmpty()) return
        // The snapshot lets interceptors register or unregister mid-dispatch without breaking the
        // loop.
        val currentInterceptors = interceptors.toList()
        for (interceptor in currentInterceptors) {
            interceptor.onDispatchTouchEvent(event)
        }
    }
}
