package dssl.client.archive

import dssl.client.restful.ChannelId
import dssl.client.restful.Server
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.time.LocalDate

/**
 * The archive requests a recorder answers. A channel's archive is opened with a token that the
 * server gives for the channel ([token]); the other requests name the archive by that token.
 * Times are microseconds, record positions seconds of the day.
 */
class ArchiveApi(private val okHttp: OkHttpClient, private val server: Server) {

    class ArchiveException(val status: Int, message: String) : IOException(message)

    /** The state of an archive stream: its time (µs) and whether it plays. */
    class Status(val time: Long, val playing: Boolean)

    /** The server's address with its SDK port (unless the address has a scheme), and its session. */
    private fun url(path: String): HttpUrl.Builder {
        val base = if (server.address.contains("://")) server.address
        else "https://${server.address}:${server.sdkPort}"
        return "$base/archive/$path".toHttpUrl().newBuilder()
            .addQueryParameter("sid", server.currentSid)
    }

    private fun call(url: HttpUrl): Response {
        val response = okHttp.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            val body = response.body?.string().orEmpty()
            response.close()
            val error = runCatching { JSONObject(body).optString("error") }.getOrNull()
            throw ArchiveException(response.code, if (error.isNullOrEmpty()) "HTTP ${response.code}" else error)
        }
        return response
    }

    private fun json(url: HttpUrl): JSONObject = call(url).use { JSONObject(it.body!!.string()) }

    @Throws(IOException::class)
    fun token(channelId: ChannelId, hardware: Boolean): String =
        json(url("token").addQueryParameter("channel", channelId.channel)
            .addQueryParameter("hardware", if (hardware) "1" else "0").build()).getString("token")

    @Throws(IOException::class)
    fun records(token: String, day: LocalDate): List<LongArray> {
        val array = json(url("records").addQueryParameter("token", token)
            .addQueryParameter("day", day.toString()).build()).getJSONArray("records")
        return (0 until array.length()).map {
            val r = array.getJSONArray(it)
            longArrayOf(r.getLong(0), r.getLong(1))
        }
    }

    @Throws(IOException::class)
    fun status(token: String): Status =
        toStatus(json(url("status").addQueryParameter("token", token).build()))

    @Throws(IOException::class)
    fun command(token: String, command: String, params: Map<String, String>): Status {
        val builder = url("command").addQueryParameter("token", token).addQueryParameter("cmd", command)
        params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        return toStatus(json(builder.build()))
    }

    /** Opens the stream of an exported range; the caller closes it. */
    @Throws(IOException::class)
    fun export(channelId: ChannelId, beginMicros: Long, endMicros: Long, hardware: Boolean): Response =
        call(url("export").addQueryParameter("channel", channelId.channel)
            .addQueryParameter("begin", beginMicros.toString())
            .addQueryParameter("end", endMicros.toString())
            .addQueryParameter("hardware", if (hardware) "1" else "0").build())

    private fun toStatus(o: JSONObject) = Status(o.getLong("time"), o.getString("state") == "play")
}
