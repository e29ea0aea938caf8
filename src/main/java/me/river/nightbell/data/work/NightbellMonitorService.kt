package me.river.nightbell.data.work

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.channels.Channel

/** The strict-mode foreground service that checks monitors on their interval. */
class NightbellMonitorService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Wakes the service's loop early; several signals before it wakes count as one. */
        val wakeSignal = Channel<Unit>(Channel.CONFLATED)
    }
}
