/*
 * Registers the app's three notification channels and builds each kind of notification Nightbell
 * posts. Channels must exist before anything posts, so createChannels runs at app start. post and
 * cancel address notifications by an integer id that callers derive per monitor. The urgent page
 * is a custom RemoteViews layout whose buttons start NightbellMonitorService with an action
 * constant and the monitor id.
 */
package me.river.nightbell.data.alerts

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import me.river.nightbell.MainActivity
import me.river.nightbell.R
import me.river.nightbell.data.service
import me.river.nightbell.data.work.NightbellMonitorService
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.URGENT_REPEAT_MINUTES
import me.river.nightbell.ui.urgent.UrgentAlertUi
import me.river.nightbell.ui.urgent.UrgentAlertVariant

/** Nightbell's notifications: the service's, a monitor's standard alert, and its urgent page. */
internal object Alerts {
    const val SERVICE_ID = 1
    private const val DOWN = "down"
    private const val URGENT = "urgent"
    private const val MONITORING = "monitoring"

    /**
     * Creating a channel that already exists keeps the user's changes to it, so this can run on
     * every start.
     */
    fun createChannels(context: Context) {
        val manager = context.service<NotificationManager>()
        manager.createNotificationChannelGroup(NotificationChannelGroup("alerts", context.getString(R.string.notif_channel_group_alerts)))
        // Only the urgent channel asks to bypass Do Not Disturb, and the monitoring channel is low
        // importance so the ongoing service notice stays quiet.
        listOf(
            NotificationChannel(DOWN, "Down alerts", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(URGENT, "Urgent pages", NotificationManager.IMPORTANCE_HIGH).apply { setBypassDnd(true) },
            NotificationChannel(MONITORING, "Strict monitoring", NotificationManager.IMPORTANCE_LOW),
        ).forEach { it.group = "alerts"; manager.createNotificationChannel(it) }
    }

    fun post(context: Context, id: Int, notification: Notification) = context.service<NotificationManager>().notify(id, notification)

    fun cancel(context: Context, id: Int) = context.service<NotificationManager>().cancel(id)

    /**
     * Request code 0 and one fixed intent mean every notification reuses the same PendingIntent to
     * open MainActivity.
     */
    private fun openApp(context: Context) =
        PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)

    fun monitoring(context: Context): Notification = Notification.Builder(context, MONITORING)
        .setSmallIcon(R.drawable.ic_stat_brand).setContentTitle("Nightbell is watching your monitors")
        .setContentIntent(openApp(context)).setOngoing(true).build()

    /**
     * Auto-cancels when tapped; Monitoring also cancels it once the monitor stops alerting.
     */
    fun down(context: Context, monitor: Monitor, runtime: MonitorRuntime): Notification = Notification.Builder(context, DOWN)
        .setSmallIcon(R.drawable.ic_stat_alert).setContentTitle("${monitor.name} is down").setContentText(runtime.lastMessage)
        .setContentIntent(openApp(context)).setAutoCancel(true).build()

    fun urgent(context: Context, monitor: Monitor, runtime: MonitorRuntime, variant: UrgentAlertVariant, nowMs: Long): Notification {
        val ui = UrgentAlertUi(
            monitorName = monitor.name,
            url = monitor.url,
            headline = "${monitor.name} is down",
            detail = runtime.lastDetail.ifEmpty { runtime.lastMessage },
            statusCode = runtime.lastCode,
            lastLatencyMs = runtime.lastLatencyMs,
            downForMs = if (runtime.urgentSinceAt > 0) nowMs - runtime.urgentSinceAt else 0,
            failedChecks = runtime.consecutiveFailures,
            reminderNumber = runtime.urgentPageCount,
            repeatMinutes = URGENT_REPEAT_MINUTES,
        )
        // The CALL variant changes only the layout; the texts and buttons are the same.
        val views = RemoteViews(context.packageName, if (variant == UrgentAlertVariant.CALL) R.layout.notification_urgent_call else R.layout.notification_urgent)
        views.setTextViewText(R.id.urgent_name, ui.headline)
        views.setTextViewText(R.id.urgent_detail, ui.detail)
        // Down time shows in whole minutes by integer division, so 150000 ms reads as 2 min.
        views.setTextViewText(
            R.id.urgent_meta,
            "${ui.url} · HTTP ${ui.statusCode} · ${ui.lastLatencyMs} ms · down ${ui.downForMs / 60_000} min · " +
                "${ui.failedChecks} failed · reminder ${ui.reminderNumber} · every ${ui.repeatMinutes} min",
        )
        // Each button gets its own request code, the urgent id times 3 plus its index, so buttons
        // of different monitors never share a PendingIntent. An urgent id of 7 yields 21, 22 and
        // 23.
        listOf(R.id.urgent_ack to ACTION_ACK, R.id.urgent_mute to ACTION_MUTE, R.id.urgent_recheck to ACTION_RECHECK).forEachIndexed { i, (view, action) ->
            val intent = Intent(context, NightbellMonitorService::class.java).setAction(action).putExtra(EXTRA_MONITOR, monitor.id)
            views.setOnClickPendingIntent(view, PendingIntent.getForegroundService(context, monitor.id.urgentNotificationId() * 3 + i, intent, PendingIntent.FLAG_IMMUTABLE))
        }
        // Ongoing with a full-screen intent, so the page stays until it is acknowledged, muted or
        // cleared, and may open the app over the lock screen.
        return Notification.Builder(context, URGENT).setSmallIcon(R.drawable.ic_stat_alert).setContentTitle(ui.headline)
            .setCustomContentView(views).setCustomBigContentView(views).setStyle(Notification.DecoratedCustomViewStyle())
            .setCategory(Notification.CATEGORY_ALARM).setFullScreenIntent(openApp(context), true).setOngoing(true).build()
    }

    /**
     * NightbellMonitorService dispatches on these actions and reads the monitor id from
     * EXTRA_MONITOR.
     */
    const val ACTION_ACK = "me.river.nightbell.action.URGENT_ACK"
    const val ACTION_MUTE = "me.river.nightbell.action.URGENT_MUTE"
    const val ACTION_RECHECK = "me.river.nightbell.action.URGENT_RECHECK"
    const val EXTRA_MONITOR = "monitorId"
}
