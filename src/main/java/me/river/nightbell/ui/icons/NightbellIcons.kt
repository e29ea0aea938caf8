package me.river.nightbell.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Info

/** The app's icons, from Material's core set. */
object NightbellIcons {
    val grip = Icons.Filled.Menu
    val Info = Icons.Outlined.Info
    val Warning = Icons.Filled.Warning
}
