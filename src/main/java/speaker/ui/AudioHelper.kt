/*
 * Helpers that start the sound service, warn the user about a muted device or wired headphones
 * with toasts, and read device audio properties with fallbacks. initEngine stores the device
 * sample rate in SweepPlayer and checks it against AudioTrack. startService passes the device
 * buffer size and the request type to PlaySoundService. Two module-level toast fields let each
 * warning path cancel its own previous toast.
 */
package speaker.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.net.toUri
import app.audio.SweepPlayer
import com.pellalor.hoel.remove.water.speaker.PlaySoundService
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Toast from the most recent showToast call, kept so the next call can cancel it.
 */
private var shownToast: Toast? = null
var lastToast: Toast? = null

fun startService(context: Context, requestType: RequestType) {
    val bufferSize = getBufferSize(context)
    val intent = Intent(context, PlaySoundService::class.java).apply {
        putExtra("com.example.soundapp.remove.water.speaker.PlaySoundService.EXTRA_BUFFER_SIZE", bufferSize)
        putExtra("com.example.soundapp.remove.water.speaker.PlaySoundService.EXTRA_REQUEST_TYPE", requestType)
    }
    warnIfMuted(context)
    warnHeadphones(context)

    // From Android O, a service started from the background must use startForegroundService and
    // then promptly enter the foreground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}

/**
 * Tries the store app first; if no activity handles that URI, it falls back to the web listing.
 */
fun openStore(context: Context) {
    val uri: Uri = "market://details?id=${context.packageName}".toUri()
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    // Open the store listing in its own task, without keeping it in the history.
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    )
    try {
        context.startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                "https://play.google.com/store/apps/details?id=${context.packageName}".toUri()
            )
        )
    }
}

fun warnIfMuted(context: Context) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    if (audioManager != null) {
        val currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Only the music stream is checked; a volume of zero there shows a long toast.
        if (currentVol == 0) {
            showToast(
                context.getString(R.string.toast_device_is_muted),
                Toast.LENGTH_LONG,
                context = context
            )
        }
    }
}

fun warnHeadphones(context: Context) {
    // getDevices needs API 23, so older versions skip this check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return

        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        for (device in devices) {
            // Only wired headphones and headsets count, not Bluetooth. Each match replaces the
            // previous toast, so two matching devices still leave one toast.
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
            ) {
                // Cancel the previous toast before showing a new one.
                lastToast?.cancel()
                lastToast = Toast.makeText(
                    context,
                    context.getString(R.string.toast_unplug_headphones),
                    Toast.LENGTH_LONG
                )
                lastToast?.show()
            }
        }
    }
}

/**
 * Returns the device's preferred output frames per buffer. A null context, a missing property or a
 * value of zero all give 256; a property of "192" gives 192.
 */
fun getBufferSize(context: Context?): Int {
    var value: Int? = null

    if (context != null) {
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val optimalFramesPerBuffer =
            audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
        if (optimalFramesPerBuffer != null) {
            value = optimalFramesPerBuffer.toInt().takeIf { it != 0 }
        }
    }

    return value ?: 256
}


/**
 * Returns the device's native output sample rate and logs to Crashlytics when it cannot be read. A
 * null context, a missing property or "0" give 44100; "48000" gives 48000.
 */
fun getSampleRate(context: Context?): Int {
    var value: Int? = null

    if (context != null) {
        val audioManager = context
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val sampleRateStr =
            audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        if (sampleRateStr != null) {
            // toIntOrNull is used here only to log a zero. The value itself is parsed below.
            if (sampleRateStr.toIntOrNull() == 0) {
                FirebaseCrashlytics.getInstance()
                    .log("parsed sample rate was 0 in getDeviceOptimalSampleRate()")
            }

            value = sampleRateStr.toInt().takeIf { it != 0 }
        } else {
            FirebaseCrashlytics.getInstance()
                .log("sampleRateStr was null in getDeviceOptimalSampleRate()")
        }
    } else {
        FirebaseCrashlytics.getInstance()
            .log("context was null in getDeviceOptimalSampleRate()")
    }

    return value ?: 44100
}

/**
 * Sets SweepPlayer.sampleRate from the device. If AudioTrack's minimum buffer for mono 16-bit PCM
 * at that rate is non-positive (an error code), the rate becomes 48000. If the query throws, the
 * device rate is kept.
 */
fun initEngine(context: Context?) {
    SweepPlayer.sampleRate = getSampleRate(context)

    try {
        // May fail on devices whose audio hardware does not support these parameters.
        val bufSize = AudioTrack.getMinBufferSize(
            SweepPlayer.sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        if (bufSize <= 0) {
            FirebaseCrashlytics.getInstance()
                .log("bufSize was <= 0 in initAudioEngineSampleRate()")

            // Use 48k.
            SweepPlayer.sampleRate = 48000
        }
    } catch (e: Exception) {
        // Keep the sample rate read from the device.
    }

    // Recorded after either branch, so crash reports show the rate that was actually set.
    FirebaseCrashlytics.getInstance().setCustomKey("SAMPLE_RATE", SweepPlayer.sampleRate)
}

/**
 * Cancels the previous showToast toast so that messages replace each other instead of queuing.
 * Exceptions are swallowed, such as those from calling on a thread without a looper.
 */
fun showToast(message: String, duration: Int, context: Context) {
    try {
        shownToast?.cancel()
        shownToast = Toast.makeText(context, message, duration)
        shownToast?.show()
    } catch (e: Exception) {
        // Showing the toast is best effort.
    }
}
