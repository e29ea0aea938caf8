/*
 * Suspends the caller until NightbellMonitorService.wakeSignal yields a value from receive().
 */
package me.river.nightbell.data.work

internal suspend fun awaitWakeSignal() {
    NightbellMonitorService.wakeSignal.receive()
}
