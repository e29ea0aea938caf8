package me.river.nightbell.data

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import me.river.nightbell.domain.VibrationStyle

/** Plays [style]'s waveform once on the device vibrator. */
fun vibrate(context: Context, style: VibrationStyle) {
    context.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(style.waveform, -1))
}
