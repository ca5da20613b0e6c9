package app.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import speaker.ui.NonNullLiveData
import sweep.SweepStatus
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Plays the cleaning sweep: a sine tone whose frequency rises exponentially from
 * START_FREQUENCY_HZ to END_FREQUENCY_HZ over DURATION_MS.
 */
object SweepPlayer {
    const val START_FREQUENCY_HZ = 100.0
    const val END_FREQUENCY_HZ = 12000.0
    const val DURATION_MS = 4000L

    /**
     * Peak level as a fraction of full scale, leaving some headroom.
     */
    private const val AMPLITUDE = 0.9

    /**
     * Set by initEngine from the device's output rate.
     */
    var sampleRate: Int = 44100

    /**
     * UNDEFINED while a sweep runs, then COMPLETED or ABORTED.
     */
    val state = NonNullLiveData(SweepStatus.UNDEFINED)

    /**
     * Progress of the running sweep in per mille; 1000 only once every frame is written.
     */
    val progress = NonNullLiveData(0)

    /**
     * Checked before each chunk; setting it ends the running sweep as ABORTED.
     */
    @Volatile
    var stopRequested = false

    /**
     * The number of frames in one sweep at [sampleRate].
     */
    fun totalFrames(sampleRate: Int): Long = sampleRate * DURATION_MS / 1000

    /**
     * Per mille of [frame] out of [totalFrames], rounded down, so 1000 means the end.
     */
    fun progressAt(frame: Long, totalFrames: Long): Int = (frame * 1000 / totalFrames).toInt()

    /**
     * Fills [buffer] with the sweep's samples from [startFrame] on, and with silence past its end.
     * The phase is the integral of the frequency, so chunks join without clicks. Returns the
     * number of frames that belong to the sweep.
     */
    fun fillChunk(buffer: ShortArray, startFrame: Long, sampleRate: Int): Int {
        val total = totalFrames(sampleRate)
        val duration = total.toDouble() / sampleRate
        val rate = ln(END_FREQUENCY_HZ / START_FREQUENCY_HZ) / duration
        val count = min(buffer.size.toLong(), max(0L, total - startFrame)).toInt()
        for (i in buffer.indices) {
            if (i < count) {
                val t = (startFrame + i).toDouble() / sampleRate
                // f(t) = f0 * e^(rate * t), so the phase is 2 pi f0 (e^(rate * t) - 1) / rate.
                val phase = 2 * PI * START_FREQUENCY_HZ * (exp(rate * t) - 1) / rate
                buffer[i] = (AMPLITUDE * Short.MAX_VALUE * sin(phase)).roundToInt().toShort()
            } else {
                buffer[i] = 0
            }
        }
        return count
    }

    /**
     * Plays one sweep on the calling thread in chunks of [bufferSize] frames, posting progress
     * and, at the end, COMPLETED or ABORTED. Blocks until the last chunk is written.
     */
    fun play(bufferSize: Int) {
        stopRequested = false
        val rate = sampleRate
        val total = totalFrames(rate)
        val chunk = ShortArray(max(1, bufferSize))
        var frame = 0L
        var track: AudioTrack? = null
        try {
            val minBytes = AudioTrack.getMinBufferSize(
                rate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            track = AudioTrack(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
                AudioFormat.Builder()
                    .setSampleRate(rate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                max(minBytes, chunk.size * 2 * 2),
                AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE
            )
            track.play()
            while (frame < total && !stopRequested) {
                val count = fillChunk(chunk, frame, rate)
                track.write(chunk, 0, count)
                frame += count
                progress.postValue(progressAt(frame, total))
            }
            if (frame < total) {
                // Drop what is still queued so an abort is heard at once.
                track.pause()
                track.flush()
            }
        } catch (e: Exception) {
            // A track the device refuses ends the sweep as aborted.
        } finally {
            try {
                track?.stop()
            } catch (e: IllegalStateException) {
                // Never initialised, so there is nothing to stop.
            }
            track?.release()
        }
        state.postValue(if (frame >= total) SweepStatus.COMPLETED else SweepStatus.ABORTED)
    }
}
