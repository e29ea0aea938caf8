package me.river.nightbell.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import me.river.nightbell.domain.HeaderPair
import me.river.nightbell.domain.HttpMethod
import me.river.nightbell.domain.Monitor
import me.river.nightbell.ui.SetupViewModel
import me.river.nightbell.ui.components.Choices
import me.river.nightbell.ui.components.GlassField
import me.river.nightbell.ui.components.SwitchRow
import me.river.nightbell.ui.theme.nightbellColors

@Composable
fun SetupScreen(nav: NavController, viewModel: SetupViewModel) {
    val form = viewModel.form
    val scope = rememberCoroutineScope()
    fun edit(change: (Monitor) -> Monitor) {
        viewModel.form = change(viewModel.form)
    }
    fun editHeader(index: Int, pair: HeaderPair) = edit { m -> m.copy(headers = m.headers.toMutableList().also { it[index] = pair }) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(if (form.id.isEmpty()) "New monitor" else "Edit monitor", color = nightbellColors.textPrimary, style = MaterialTheme.typography.headlineSmall)
        GlassField("Name", form.name, { v -> edit { it.copy(name = v) } }, error = viewModel.nameError)
        GlassField("URL", form.url, { v -> edit { it.copy(url = v) } }, error = viewModel.urlError)
        Choices("Method", HttpMethod.entries, form.method, HttpMethod::name) { v -> edit { it.copy(method = v) } }
        form.headers.forEachIndexed { index, pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GlassField("Header", pair.name, { editHeader(index, pair.copy(name = it)) }, Modifier.weight(1f))
                GlassField("Value", pair.value, { editHeader(index, pair.copy(value = it)) }, Modifier.weight(1f))
            }
        }
        TextButton({ edit { it.copy(headers = it.headers + HeaderPair()) } }) { Text("Add header") }
        if (form.method.allowsBody) {
            GlassField("Body", form.body, { v -> edit { it.copy(body = v) } }, singleLine = false)
        }
        GlassField("Expected text", form.expectedText, { v -> edit { it.copy(expectedText = v) } })
        GlassField("Interval (minutes)", form.intervalMinutes.toString(), { v ->
            edit { it.copy(intervalMinutes = v.filter(Char::isDigit).take(4).toIntOrNull() ?: 0) }
        })
        SwitchRow("Enabled", form.enabled) { v -> edit { it.copy(enabled = v) } }
        SwitchRow("Urgent", form.urgent) { v -> edit { it.copy(urgent = v) } }
        Button({ scope.launch { if (viewModel.save()) nav.popBackStack() } }) { Text("Save") }
    }
}
