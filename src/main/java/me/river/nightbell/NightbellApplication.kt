/*
 * Builds the object graph before anything can call Nightbell.require, registers the notification
 * channels, then starts a monitor sync on the graph's long-lived scope.
 */
package me.river.nightbell

import android.app.Application
import kotlinx.coroutines.launch
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.alerts.Alerts
import me.river.nightbell.data.work.syncNightbellMonitors

class NightbellApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val graph = Nightbell.install(this)
        Alerts.createChannels(this)
        graph.scope.launch { syncNightbellMonitors(this@NightbellApplication, graph) }
    }
}
