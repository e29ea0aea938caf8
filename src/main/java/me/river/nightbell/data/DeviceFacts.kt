/*
 * Reads live Android system state into the plain domain records PagerReadiness.State and
 * CheckerFacts, and drives the vibrator. The snapshot supplies the user's settings and each
 * monitor's last-check time, while system services supply permission, network and power state. The
 * results are only as fresh as the moment they are read.
 */
package me.river.nightbell.data

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import me.river.nightbell.domain.CheckerFacts
import me.river.nightbell.domain.MonitorCadence
import me.river.nightbell.domain.PagerReadiness
import me.river.nightbell.domain.VibrationStyle

/**
 * Throws NullPointerException if the system returns no service of type T.
 */
internal inline fun <reified T : Any> Context.service(): T = getSystemService(T::class.java)!!

/** Reads whether this device is ready to page the user. */
fun readPagerState(context: Context): PagerReadiness.State {
    val notifications = context.service<NotificationManager>()
    // Full-screen intents count as allowed below API 34, where canUseFullScreenIntent does not
    // exist. Only RINGER_MODE_NORMAL counts as audible, so silent and vibrate modes do not.
    return PagerReadiness.State(
        notifications = notifications.areNotificationsEnabled(),
        batteryExempt = context.service<PowerManager>().isIgnoringBatteryOptimizations(context.packageName),
        fullScreen = Build.VERSION.SDK_INT < 34 || notifications.canUseFullScreenIntent(),
        dndBypass = notifications.isNotificationPolicyAccessGranted,
        audible = context.service<AudioManager>().ringerMode == AudioManager.RINGER_MODE_NORMAL,
    )
}

/** Reads what limits checking on this device now. */
fun readCheckerFacts(context: Context, snapshot: NightbellSnapshot, nowMs: Long = System.currentTimeMillis()): CheckerFacts {
    val connectivity = context.service<ConnectivityManager>()
    // With no active network the capabilities are null, so online and onUnmeteredNetwork both read
    // false.
    val network = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
    val power = context.service<PowerManager>()
    // Only enabled monitors are counted and given a cadence.
    val enabled = snapshot.monitors.filter { it.enabled }
    return CheckerFacts(
        backgroundChecksEnabled = snapshot.settings.backgroundChecks,
        enabledMonitors = enabled.size,
        online = network?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
        unmeteredOnly = snapshot.settings.wifiOnly,
        onUnmeteredNetwork = network?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true,
        backgroundRestricted = context.service<ActivityManager>().isBackgroundRestricted,
        powerSaveMode = power.isPowerSaveMode,
        ignoringBatteryOptimizations = power.isIgnoringBatteryOptimizations(context.packageName),
        strictMode = snapshot.settings.strictForegroundMonitoring,
        cadences = enabled.map { monitor ->
            val lastCheckedAt = snapshot.runtimes[monitor.id]?.lastCheckedAt ?: 0L
            // Age is 0 for a monitor never checked. One last checked at 10:00 when it is now 10:07
            // gets 420000.
            MonitorCadence(monitor.intervalMinutes, if (lastCheckedAt > 0) nowMs - lastCheckedAt else 0L)
        },
    )
}

/** Plays [style]'s waveform once on the device vibrator. */
fun vibrate(context: Context, style: VibrationStyle) {
    // Repeat index -1 plays the waveform once without looping.
    context.service<Vibrator>().vibrate(VibrationEffect.createWaveform(style.waveform, -1))
}
