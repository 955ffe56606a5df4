/*
 * BackendStub: a stand-in for the Taldavio streaming backend, for runs and tests on this machine
 * only. It listens on 127.0.0.1, keeps real state in memory, and speaks the wire format of the
 * app's TvApi (requests form-encoded, answers lines of key=value):
 *
 *   TV side (TvApi)
 *     GET  /tv/me?tv=ID           an unpaired TV gets a code and its validity in seconds (a new code
 *                                 once it expires); a paired one gets paired=true and its name
 *     GET  /tv/poll?tv=ID&seq=N   the first queued command after N (held up to pollWaitMs until
 *                                 one comes), next=its number; 410 once the TV is unpaired
 *     POST /tv/status?tv=ID       records state, positionMs, durationMs, title
 *   Phone side (curl; NAME picks the TV by the name given at pairing, default the last paired)
 *     POST /phone/pair     code, name
 *     POST /phone/play     url, title, subtitle, live, startMs   (at: the stamp, default now)
 *     POST /phone/control  control=seek|pause|resume, positionMs
 *     POST /phone/stop
 *     POST /phone/unpair
 *     GET  /phone/status   the TV's last reported status
 *   Media
 *     GET  /media/FILE     files of the media folder, with byte ranges; at start the folder gets
 *                          tone.wav, a generated 60 s 16-bit PCM tone, and the clips of
 *                          stubs/media (solid-fhd.mp4: 60 s of one colour, H.264 1920x1080), if it
 *                          has none of the name
 *
 * Start: BackendStub [port, default 8077] [media folder, default a new temporary one].
 */
package com.taldavio.tv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.sin

class BackendStub(
    port: Int = 0,
    val mediaDir: File = Files.createTempDirectory("taldavio-media").toFile(),
    private val pollWaitMs: Long = 20_000,
    private val codeSeconds: Int = 300,
    private val log: Boolean = false,
) {
    class Command(val seq: Long, val fields: Map<String, String>)

    class Tv(val id: String) {
        var code: String? = null
        var codeExpires = 0L
        var name: String? = null
        var nextSeq = 1L
        val queue = mutableListOf<Command>()
        val statuses = mutableListOf<Map<String, String>>()
    }

    private val lock = Object()
    private val tvs = LinkedHashMap<String, Tv>()
    private var lastPaired: Tv? = null
    private var running = true
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        mediaDir.mkdirs()
        File(mediaDir, "tone.wav").takeIf { !it.exists() }?.writeBytes(toneWav(60))
        File("stubs/media").listFiles()?.forEach { f -> File(mediaDir, f.name).takeIf { !it.exists() }?.let(f::copyTo) }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, "error=${e.message}\n")
            } finally {
                ex.close()
            }
        }
        server.start()
    }

    fun stop() {
        synchronized(lock) { running = false; lock.notifyAll() }
        server.stop(0)
    }

    /** Everything one TV has reported, oldest first. */
    fun statuses(name: String? = null): List<Map<String, String>> = synchronized(lock) { target(name)?.statuses?.toList().orEmpty() }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val p = params(ex)
        if (log && !path.startsWith("/tv/poll")) println("stub: ${ex.requestMethod} $path $p")
        when {
            path.startsWith("/media/") -> media(ex, File(mediaDir, path.removePrefix("/media/")))
            path == "/tv/me" -> synchronized(lock) {
                val tv = tvs.getOrPut(p.getValue("tv")) { Tv(p.getValue("tv")) }
                val now = System.currentTimeMillis()
                if (tv.name != null) {
                    reply(ex, 200, lines("paired" to "true", "name" to tv.name!!))
                } else {
                    if (tv.code == null || now >= tv.codeExpires) {
                        tv.code = (1..6).map { CODE_CHARS.random() }.joinToString("")
                        tv.codeExpires = now + codeSeconds * 1000L
                    }
                    reply(ex, 200, lines("paired" to "false", "code" to tv.code!!,
                        "expiresIn" to ((tv.codeExpires - now + 999) / 1000).toString(), "name" to ""))
                }
            }
            path == "/tv/poll" -> {
                val seq = p.getValue("seq").toLong()
                val answer = synchronized(lock) {
                    val tv = tvs[p.getValue("tv")]
                    val deadline = System.currentTimeMillis() + pollWaitMs
                    while (running && tv?.name != null && tv.queue.none { it.seq > seq } &&
                        System.currentTimeMillis() < deadline) {
                        lock.wait((deadline - System.currentTimeMillis()).coerceAtLeast(1))
                    }
                    if (tv?.name == null) null
                    else tv.queue.firstOrNull { it.seq > seq }
                        ?.let { lines("next" to it.seq.toString(), *it.fields.toList().toTypedArray()) }
                        ?: lines("next" to seq.toString())
                }
                if (answer == null) reply(ex, 410, "unpaired\n") else reply(ex, 200, answer)
            }
            path == "/tv/status" -> synchronized(lock) {
                val tv = tvs.getOrPut(p.getValue("tv")) { Tv(p.getValue("tv")) }
                val st = listOf("state", "positionMs", "durationMs", "title").associateWith { p[it].orEmpty() } +
                    ("at" to System.currentTimeMillis().toString())
                tv.statuses += st
                if (log) println("stub: status of ${tv.name ?: tv.id}: $st")
                reply(ex, 200, "ok\n")
            }
            path == "/phone/pair" -> synchronized(lock) {
                val tv = tvs.values.firstOrNull {
                    it.name == null && it.code.equals(p["code"], ignoreCase = true) &&
                        System.currentTimeMillis() < it.codeExpires
                }
                if (tv == null) return reply(ex, 404, "error=no TV shows code ${p["code"]}\n")
                tv.name = p["name"] ?: "TV"
                tv.code = null
                tv.queue.clear()
                tv.nextSeq = 1
                lastPaired = tv
                reply(ex, 200, lines("paired" to tv.name!!))
            }
            path.startsWith("/phone/") -> synchronized(lock) {
                val tv = target(p["name"]) ?: return reply(ex, 404, "error=no paired TV\n")
                val now = System.currentTimeMillis().toString()
                val fields = when (path) {
                    "/phone/play" -> mapOf(
                        "action" to "play", "at" to (p["at"] ?: now), "url" to p.getValue("url"),
                        "title" to p["title"].orEmpty(), "subtitle" to p["subtitle"].orEmpty(),
                        "live" to (p["live"] ?: "false"), "startMs" to (p["startMs"] ?: "0"),
                    )
                    "/phone/control" -> mapOf(
                        "action" to "control", "at" to now, "control" to p.getValue("control"),
                        "positionMs" to (p["positionMs"] ?: "0"),
                    )
                    "/phone/stop" -> mapOf("action" to "stop", "at" to now)
                    "/phone/unpair" -> {
                        tv.name = null
                        tv.queue.clear()
                        if (lastPaired == tv) lastPaired = null
                        lock.notifyAll()
                        return reply(ex, 200, "unpaired\n")
                    }
                    "/phone/status" -> return reply(ex, 200, tv.statuses.lastOrNull()
                        ?.let { lines(*it.toList().toTypedArray()) } ?: "state=none\n")
                    else -> return reply(ex, 404, "error=unknown $path\n")
                }
                tv.queue += Command(tv.nextSeq++, fields)
                lock.notifyAll()
                reply(ex, 200, lines("seq" to (tv.nextSeq - 1).toString(), *fields.toList().toTypedArray()))
            }
            else -> reply(ex, 404, "error=unknown $path\n")
        }
    }

    private fun target(name: String?): Tv? =
        if (name == null) lastPaired?.takeIf { it.name != null } else tvs.values.firstOrNull { it.name == name }

    private fun media(ex: HttpExchange, file: File) {
        if (!file.isFile || !file.canonicalPath.startsWith(mediaDir.canonicalPath)) return reply(ex, 404, "error=no such file\n")
        val length = file.length()
        // Only "bytes=START-" and "bytes=START-END", the forms a player sends.
        val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
        val start = range?.get(0)?.toLongOrNull() ?: 0
        val end = range?.getOrNull(1)?.toLongOrNull() ?: (length - 1)
        ex.responseHeaders.add("Content-Type", MEDIA_TYPES[file.extension.lowercase()] ?: "application/octet-stream")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $start-$end/$length")
        ex.sendResponseHeaders(if (range != null) 206 else 200, end - start + 1)
        RandomAccessFile(file, "r").use { f ->
            f.seek(start)
            val buf = ByteArray(64 * 1024)
            var left = end - start + 1
            while (left > 0) {
                val n = f.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                if (n < 0) break
                ex.responseBody.write(buf, 0, n)
                left -= n
            }
        }
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val body = if (ex.requestMethod == "POST") ex.requestBody.readBytes().decodeToString() else ""
        return (listOfNotNull(ex.requestURI.rawQuery, body)).flatMap { it.split('&') }.filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    private fun lines(vararg kv: Pair<String, String>) =
        kv.joinToString("") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}\n" }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val MEDIA_TYPES = mapOf("wav" to "audio/wav", "mp3" to "audio/mpeg", "mp4" to "video/mp4",
            "m3u8" to "application/x-mpegURL", "ts" to "video/mp2t", "aac" to "audio/aac")

        /** A WAV file of a quiet 440 Hz tone: 8 kHz, mono, 16-bit PCM, [seconds] long. */
        fun toneWav(seconds: Int): ByteArray {
            val rate = 8000
            val data = rate * seconds * 2
            val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
                .putShort(2).putShort(16)
            b.put("data".toByteArray()).putInt(data)
            for (i in 0 until rate * seconds) b.putShort((3000 * sin(2 * PI * 440 * i / rate)).toInt().toShort())
            return b.array()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(
                args.getOrNull(0)?.takeIf { it.isNotBlank() }?.toInt() ?: 8077,
                args.getOrNull(1)?.let(::File) ?: Files.createTempDirectory("taldavio-media").toFile(),
                log = true,
            )
            println("Backend stand-in on ${stub.url}, media from ${stub.mediaDir}: ${stub.url}/media/tone.wav")
            Thread.currentThread().join()
        }
    }
}
