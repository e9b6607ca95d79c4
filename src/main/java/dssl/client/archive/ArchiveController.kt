/*
 * One polling coroutine on the given scope reads the archive's status and the shown day's records
 * every UPDATE_PERIOD_MS. It builds a fresh ArchiveApi from the channel's connection for each
 * round. Commands go through send and report back through applyStatus, so both paths write
 * currentTime and mediaState and notify listeners. commandStarted and commandEnded bracket each
 * command so that a poll reply which crossed a command is dropped. Without setChannelId and
 * setToken, the poll skips every round and send throws IllegalStateException.
 */
package dssl.client.archive

import dssl.client.restful.ChannelId
import dssl.client.restful.Settings
import dssl.client.screens.archive.ArchiveListener
import dssl.client.screens.archive.Records
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import timber.log.Timber
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Drives a channel's archive on its recorder: it follows the archive's time and state, loads the
 * records of the shown day, and sends the commands of [RxArchiveController].
 */
class ArchiveController(
    private val settings: Settings,
    private val okHttp: OkHttpClient,
    private val scope: LifecycleCoroutineScope
) {

    enum class MediaState { PLAY, STOP }

    var currentTime: LocalDateTime = ArchiveUtils.getInitialTime()
    var mediaState: MediaState = MediaState.STOP
        private set

    private var channelId: ChannelId? = null
    private var token: String? = null
    private var speed = 1f
    private var recordsDay: LocalDate? = null
    private var records = Records()
    private var updates: Job? = null
    /**
     * The resend of this command passes remember=false, so resending leaves it stored as it was.
     */
    private var lastCommand: Pair<String, Map<String, String>>? = null
    /**
     * commandsIssued only grows; the poll compares its value before and after a status request to
     * see whether a command began meanwhile.
     */
    private var commandsIssued = 0
    /**
     * commandsRunning counts the commands begun and not yet ended; while it is above zero, a poll
     * reply is not applied.
     */
    private var commandsRunning = 0

    private var largeVoidListener: ArchiveListener.LargeVoidListener? = null
    private var stateListener: ArchiveListener.StateListener? = null
    private val timeListeners = LinkedHashSet<ArchiveListener.TimeListener>()
    private val timelineListeners = LinkedHashSet<ArchiveListener.TimelineListener>()

    fun setChannelId(channelId: ChannelId) {
        this.channelId = channelId
    }

    fun setToken(token: String) {
        this.token = token
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun setLargeVoidListener(listener: ArchiveListener.LargeVoidListener?) {
        largeVoidListener = listener
    }

    fun setStateListener(listener: ArchiveListener.StateListener?) {
        stateListener = listener
    }

    fun addTimeListener(listener: ArchiveListener.TimeListener) {
        timeListeners.add(listener)
    }

    fun removeTimeListener(listener: ArchiveListener.TimeListener) {
        timeListeners.remove(listener)
    }

    fun addTimelineListener(listener: ArchiveListener.TimelineListener) {
        timelineListeners.add(listener)
    }

    fun removeTimelineListener(listener: ArchiveListener.TimelineListener) {
        timelineListeners.remove(listener)
    }

    /** Forgets the loaded records, so the day's records are asked again. */
    fun resetTimeline() {
        recordsDay = null
        records = Records()
    }

    /** Follows the archive's time and state every [UPDATE_PERIOD_MS] while the token is known. */
    fun startEventsUpdate() {
        // A second call while the loop is active does nothing, so one loop polls at a time.
        if (updates?.isActive == true) return
        updates = scope.launch {
            while (isActive) {
                // The connection is asked again each round; with no channel, connection or token
                // the round does nothing but wait.
                val api = api()
                val t = token
                if (api != null && t != null) {
                    try {
                        // a reply that a command crossed is stale: the command's own reply tells its result
                        val issued = commandsIssued
                        val idle = commandsRunning == 0
                        val status = withContext(Dispatchers.IO) { api.status(t) }
                        // Example: the poll reads issued=3 with no command running, and a seek
                        // begins during the request, so commandsIssued becomes 4 and this reply is
                        // dropped.
                        if (idle && issued == commandsIssued) applyStatus(status)
                        val day = currentTime.toLocalDate()
                        // Records are fetched once per date: again when currentTime moves to
                        // another day, or after resetTimeline has cleared recordsDay.
                        if (day != recordsDay) {
                            val list = withContext(Dispatchers.IO) { api.records(t, day) }
                            recordsDay = day
                            records = Records(list)
                            // Listeners are called on a copy, so one may remove itself while being
                            // notified.
                            timelineListeners.toList().forEach { it.onRecordsUpdated(records) }
                        }
                        checkLargeVoid()
                    } catch (e: Exception) {
                        // A failed round is only logged; the loop tries again after the next
                        // delay.
                        Timber.w(e, "Archive update failed")
                    }
                }
                delay(UPDATE_PERIOD_MS)
            }
        }
    }

    fun stopEventsUpdate() {
        updates?.cancel()
        updates = null
    }

    private fun api(): ArchiveApi? {
        val id = channelId ?: return null
        val server = settings.getStrongConnection(id, false) ?: return null
        return ArchiveApi(okHttp, server)
    }

    /** Playing into a gap between records jumps to the next record. */
    private fun checkLargeVoid() {
        if (mediaState != MediaState.PLAY) return
        // Example: at 12:00:10 the position is 43210; with no record there and the next record at
        // 43500, the listener gets the same date at 12:05:00.
        val position = ArchiveUtils.getPositionFromTime(currentTime).toLong()
        if (records.hasRecordAtTime(position)) return
        val next = records.getNextRecordPositionFromTime(position)
        // Only a next position after the current one that holds a record makes a jump.
        if (next > position && records.hasRecordAtTime(next))
            largeVoidListener?.onLargeVoidStart(ArchiveUtils.getTimeAtPosition(currentTime, next.toInt()))
    }

    internal fun applyStatus(status: ArchiveApi.Status) {
        currentTime = ArchiveUtils.convertTimestampToTime(status.time)
        val state = if (status.playing) MediaState.PLAY else MediaState.STOP
        // The state listener hears only a change of state, while time listeners hear every applied
        // status.
        if (state != mediaState) {
            mediaState = state
            if (state == MediaState.PLAY) stateListener?.onPlay() else stateListener?.onStop()
        }
        timeListeners.toList().forEach { it.onTimeUpdated(currentTime) }
    }

    /** Sends a command (blocking; the caller runs it off the main thread). */
    internal fun send(command: String, params: Map<String, String>, remember: Boolean = true): ArchiveApi.Status {
        // These throws make the command's Completable fail.
        val api = api() ?: throw IllegalStateException("No connection for the archive")
        val t = token ?: throw IllegalStateException("No archive token")
        if (remember) lastCommand = command to params
        return api.command(t, command, params)
    }

    /** Counts the commands sent and not yet answered (main thread). */
    internal fun commandStarted() {
        commandsIssued++
        commandsRunning++
    }

    internal fun commandEnded() {
        commandsRunning--
    }

    /**
     * Float.toString, so a speed of 1 is sent as "1.0".
     */
    internal fun speedParam() = speed.toString()

    internal fun notifySeek() {
        stateListener?.onSeek()
    }

    internal fun lastCommand() = lastCommand

    companion object {
        const val UPDATE_PERIOD_MS = 500L
    }
}
