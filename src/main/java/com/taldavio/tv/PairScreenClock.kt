package com.taldavio.tv

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

// Refreshes the pairing screen's clock once a second.
suspend fun pairScreenClock(now: MutableLongState) {
    // Never returns normally; it stops only when cancellation interrupts delay.
    while (true) {
        now.longValue = System.currentTimeMillis()
        delay(1_000)
    }
}
