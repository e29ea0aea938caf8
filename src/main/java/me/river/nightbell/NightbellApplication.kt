package me.river.nightbell

import android.app.Application
import me.river.nightbell.data.Nightbell

class NightbellApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Nightbell.install(this)
    }
}
