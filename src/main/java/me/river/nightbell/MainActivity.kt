/*
 * Hosts the whole UI in one Compose tree. The stored snapshot is collected as state, so a theme
 * change in settings redraws everything. A NavHost maps each route to its screen, and each screen
 * gets the NavController to move between routes. New and edit setup share SetupScreen and differ
 * only in the arguments handed to rememberSetupViewModel.
 */
package me.river.nightbell

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import me.river.nightbell.data.Nightbell
import me.river.nightbell.ui.Routes
import me.river.nightbell.ui.dashboard.DashboardScreen
import me.river.nightbell.ui.detail.DetailScreen
import me.river.nightbell.ui.rememberSetupViewModel
import me.river.nightbell.ui.pager.PagerSetupScreen
import me.river.nightbell.ui.settings.SettingsScreen
import me.river.nightbell.ui.setup.SetupScreen
import me.river.nightbell.ui.theme.NightbellTheme
import me.river.nightbell.ui.theme.nightbellColors

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { NightbellNavigation() }
    }
}

@Composable
private fun NightbellNavigation() {
    // Nightbell.require throws unless the Application has installed the graph first.
    val snapshot by Nightbell.require().store.snapshot.collectAsState()
    NightbellTheme(snapshot.settings.theme) {
        val nav = rememberNavController()
        Box(Modifier.fillMaxSize().background(nightbellColors.background).safeDrawingPadding()) {
            NavHost(nav, startDestination = Routes.DASHBOARD) {
                composable(Routes.DASHBOARD) { DashboardScreen(nav) }
                // The template argument may be absent, and an empty string is turned into null
                // too, so both open a blank new monitor.
                composable(Routes.SETUP_NEW, listOf(navArgument("template") { nullable = true })) { entry ->
                    SetupScreen(nav, rememberSetupViewModel(null, entry.arguments?.getString("template")?.ifEmpty { null }))
                }
                // A missing monitorId becomes an empty string rather than null.
                composable(Routes.DETAIL) { entry -> DetailScreen(nav, entry.arguments?.getString("monitorId").orEmpty()) }
                composable(Routes.SETTINGS) { SettingsScreen() }
                composable(Routes.PAGER_SETUP) { PagerSetupScreen(nav) }
                composable(Routes.SETUP_EDIT) { entry -> SetupScreen(nav, rememberSetupViewModel(entry.arguments?.getString("monitorId"))) }
            }
        }
    }
}
