package me.river.nightbell.data

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import me.river.nightbell.domain.PagerReadiness

internal inline fun <reified T : Any> Context.service(): T = getSystemService(T::class.java)!!

/** Reads whether this device is ready to page the user. */
fun readPagerState(context: Context): PagerReadiness.State {
    val notifications = context.service<NotificationManager>()
    return PagerReadiness.State(
        notifications = notifications.areNotificationsEnabled(),
        batteryExempt = context.service<PowerManager>().isIgnoringBatteryOptimizations(context.packageName),
        fullScreen = Build.VERSION.SDK_INT < 34 || notifications.canUseFullScreenIntent(),
        dndBypass = notifications.isNotificationPolicyAccessGranted,
        audible = context.service<AudioManager>().ringerMode == AudioManager.RINGER_MODE_NORMAL,
    )
}
