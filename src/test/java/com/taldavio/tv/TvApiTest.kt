package com.taldavio.tv

import com.taldavio.tv.stubs.BackendStub
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** TvApi's calls against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TvApiTest {
    private val stub = BackendStub(pollWaitMs = 200)
    private val app = RuntimeEnvironment.getApplication()

    init { System.setProperty("taldavio.base_url", stub.url) }

    @After fun end() = stub.stop()

    @Test
    fun meGivesACodeThenTheNameAndPollHandsOutTheCommandsInOrder() = runBlocking {
        val api = TvApi(app)
        val unpaired = api.me()
        assertFalse(unpaired.paired)
        assertEquals(300, unpaired.expiresIn)
        phone(stub, "pair", "code" to unpaired.code, "name" to "Living")
        // Another TvApi of the same install is the same TV to the backend.
        assertEquals(Pairing(true, "", 0, "Living"), TvApi(app).me())
        assertEquals(0L to null, api.poll(0))
        phone(stub, "play", "url" to "http://h/a.m3u8", "title" to "T", "subtitle" to "S", "live" to true,
            "startMs" to 5_000, "at" to 1_000)
        phone(stub, "control", "control" to "seek", "positionMs" to 42_000)
        assertEquals(1L to TvCommand("play", 1_000, "http://h/a.m3u8", "T", "S", true, 5_000, null, 0), api.poll(0))
        val (next, seek) = api.poll(1)
        assertEquals(2L, next)
        assertEquals("control" to "seek", seek!!.action to seek.control)
        assertEquals(42_000L, seek.positionMs)
        api.status("playing", 1_000, 60_000, "Tone & more")
        assertEquals(mapOf("state" to "playing", "positionMs" to "1000", "durationMs" to "60000", "title" to "Tone & more"),
            stub.statuses().last() - "at")
    }

    @Test
    fun pollThrowsUnpairedOnceUnpairedAndCallsFailWhenUnreachable() = runBlocking<Unit> {
        val api = TvApi(app)
        phone(stub, "pair", "code" to api.me().code, "name" to "Living")
        phone(stub, "unpair")
        assertThrows(TvUnpaired::class.java) { runBlocking { api.poll(3) } }
        stub.stop()
        assertThrows(IOException::class.java) { runBlocking { api.me() } }
        // A report that can't be delivered is dropped.
        api.status("idle", 0, 0, "")
    }
}
