package com.taldavio.tv

import android.app.Application
import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The TV's side of the streaming backend, as plain HTTP. Requests are form-encoded and answers are
 * lines of key=value (values form-encoded too):
 *
 * - GET  {base}/tv/me?tv=ID          paired=…, code=…, expiresIn=… (seconds), name=…
 * - GET  {base}/tv/poll?tv=ID&seq=N  next=… and, when a command follows N, its fields
 *   (action, at, url, title, subtitle, live, startMs, control, positionMs); 410 when the
 *   backend no longer knows this TV as paired. The backend may hold the request until then.
 * - POST {base}/tv/status?tv=ID      state, positionMs, durationMs, title
 *
 * ID is made once per install and kept in the app's preferences, so the backend knows this TV
 * from one call to the next. The base URL is the system property taldavio.base_url where a run
 * or a test sets it, else BuildConfig's address.
 */
class TvApi(app: Application) {

    private val base = (System.getProperty("taldavio.base_url") ?: BuildConfig.TALDAVIO_BASE_URL).trimEnd('/')

    private val id: String = app.getSharedPreferences("taldavio_tv", Context.MODE_PRIVATE).let { prefs ->
        prefs.getString("tv_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("tv_id", it).apply() }
    }

    // Reports go out one at a time, so the backend records them in the order they were made.
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val reports = Dispatchers.IO.limitedParallelism(1)

    suspend fun me(): Pairing {
        val m = call("GET", "me", emptyMap())
        return Pairing(m["paired"] == "true", m["code"].orEmpty(), m["expiresIn"]?.toInt() ?: 0, m["name"].orEmpty())
    }

    /** The next sequence number and the command at it, or the same number and null if none came. */
    suspend fun poll(seq: Long): Pair<Long, TvCommand?> {
        val m = call("GET", "poll", mapOf("seq" to seq.toString()))
        val cmd = m["action"]?.let {
            TvCommand(
                it, m["at"]?.toLong() ?: 0, m["url"].orEmpty(), m["title"].orEmpty(), m["subtitle"].orEmpty(),
                m["live"] == "true", m["startMs"]?.toLong() ?: 0, m["control"]?.ifEmpty { null },
                m["positionMs"]?.toLong() ?: 0,
            )
        }
        return m.getValue("next").toLong() to cmd
    }

    /** A report that can't be delivered is dropped: the next one tells the same and newer. */
    suspend fun status(state: String, positionMs: Long, durationMs: Long, title: String) {
        withContext(reports) {
            try {
                call("POST", "status", mapOf(
                    "state" to state, "positionMs" to positionMs.toString(),
                    "durationMs" to durationMs.toString(), "title" to title,
                ))
            } catch (e: IOException) {
            }
        }
    }

    private suspend fun call(method: String, path: String, params: Map<String, String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            val query = mapOf("tv" to id).plus(if (method == "GET") params else emptyMap())
            val conn = URL("$base/tv/$path?" + form(query)).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 10_000
                // Longer than the backend holds a poll that has nothing to hand out.
                conn.readTimeout = 60_000
                if (method == "POST") {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    conn.outputStream.use { it.write(form(params).toByteArray()) }
                }
                when (conn.responseCode) {
                    HttpURLConnection.HTTP_OK -> conn.inputStream.bufferedReader().readLines()
                        .filter { '=' in it }
                        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                    HttpURLConnection.HTTP_GONE -> throw TvUnpaired()
                    else -> throw IOException("$method /tv/$path: HTTP ${conn.responseCode}")
                }
            } finally {
                conn.disconnect()
            }
        }

    private fun form(params: Map<String, String>) =
        params.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
}
