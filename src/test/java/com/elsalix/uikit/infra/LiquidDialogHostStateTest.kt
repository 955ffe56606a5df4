package com.elsalix.uikit.infra

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Plain JUnit on purpose: state written here must not reach the Compose dispatcher that the
 * Robolectric tests share.
 */
class LiquidDialogHostStateTest {

    @Test
    fun hostUpdatesEntriesInPlaceAndCountsOnlyVisibleOnes() {
        val host = LiquidDialogHostState()
        val a = nextLiquidDialogHostEntryId()
        val b = nextLiquidDialogHostEntryId()
        host.upsert(a, visible = true) {}
        host.upsert(b, visible = false) {}
        host.upsert(a, visible = false) {}
        assertEquals(listOf(a, b), host.entries.map { it.id })
        assertFalse(host.hasActiveDialog)
        host.upsert(b, visible = true) {}
        assertTrue(host.hasActiveDialog)
        host.remove(b)
        assertEquals(listOf(a), host.entries.map { it.id })
        assertFalse(host.hasActiveDialog)
    }
}
