package com.pellalor.hoel.remove.water.speaker

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.audio.SweepPlayer
import speaker.ui.RequestType
import speaker.ui.buildNotification

/**
 * Plays the sweep in the foreground, off the main thread, and stops itself when it ends.
 */
class PlaySoundService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification(this))
        val bufferSize = intent?.getIntExtra(EXTRA_BUFFER_SIZE, DEFAULT_BUFFER_SIZE)
            ?: DEFAULT_BUFFER_SIZE
        val requestType = intent?.getSerializableExtra(EXTRA_REQUEST_TYPE) as? RequestType
        if (requestType == RequestType.SPEAKERCLEANER) {
            val mainHandler = Handler(Looper.getMainLooper())
            Thread {
                SweepPlayer.play(bufferSize)
                // stopSelf(startId) leaves the service running if a later start is pending.
                mainHandler.post { stopSelf(startId) }
            }.start()
        } else {
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    /**
     * Ends a sweep still playing.
     */
    override fun onDestroy() {
        SweepPlayer.stopRequested = true
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private companion object {
        const val NOTIFICATION_ID = 1
        const val DEFAULT_BUFFER_SIZE = 256

        // The extra names must match those that speaker.ui.startService puts.
        const val EXTRA_BUFFER_SIZE =
            "com.example.soundapp.remove.water.speaker.PlaySoundService.EXTRA_BUFFER_SIZE"
        const val EXTRA_REQUEST_TYPE =
            "com.example.soundapp.remove.water.speaker.PlaySoundService.EXTRA_REQUEST_TYPE"
    }
}
