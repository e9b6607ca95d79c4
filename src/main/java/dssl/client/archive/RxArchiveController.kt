@file:JvmName("RxArchiveController")

package dssl.client.archive

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.time.LocalDateTime

/*
 * The archive commands as Completables: each sends its command to the recorder when subscribed
 * and applies the time and state it answers on the main thread.
 */

private fun ArchiveController.command(
    name: String,
    params: Map<String, String> = emptyMap(),
    remember: Boolean = true
): Completable = Single.fromCallable { send(name, params, remember) }
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .doOnSubscribe { commandStarted() }
    .doFinally { commandEnded() }
    .doOnSuccess { applyStatus(it) }
    .ignoreElement()

private fun micros(time: LocalDateTime) = ArchiveUtils.convertTimeToTimestamp(time).toString()

/** Plays at the controller's speed, from [seek] if given, until [end] if given. */
fun play(controller: ArchiveController, seek: LocalDateTime?, end: LocalDateTime?): Completable {
    val params = HashMap<String, String>()
    params["speed"] = controller.speedParam()
    if (seek != null) params["from"] = micros(seek)
    if (end != null) params["to"] = micros(end)
    return controller.command("play", params)
}

fun stop(controller: ArchiveController): Completable = controller.command("stop")

/** Seeks to the controller's current time. */
fun seekTo(controller: ArchiveController): Completable = seekTo(controller, controller.currentTime)

fun seekTo(controller: ArchiveController, time: LocalDateTime): Completable =
    controller.command("seek", mapOf("time" to micros(time))).doOnComplete { controller.notifySeek() }

fun seekToNextFrame(controller: ArchiveController): Completable = controller.command("next_frame")

fun seekToPreviousFrame(controller: ArchiveController): Completable = controller.command("prev_frame")

fun seekToNextRecord(controller: ArchiveController): Completable = controller.command("next_record")

fun seekToPreviousRecord(controller: ArchiveController): Completable = controller.command("prev_record")

/** Sends the last command again, after a reconnection. */
fun resendLastCommand(controller: ArchiveController): Completable {
    val last = controller.lastCommand() ?: return Completable.complete()
    return controller.command(last.first, last.second, false)
}
