/*
 * Provides the shared Compose pieces of the glass look: cards, headers, labelled fields, switch
 * rows and chip pickers, all coloured from nightbellColors. Each control takes its value and a
 * change callback. Apart from the text field's focus flag, they hold no state, so screens own the
 * data and redraw these controls when it changes.
 */
package me.river.nightbell.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import me.river.nightbell.ui.theme.glass
import me.river.nightbell.ui.theme.glassInteractive
import me.river.nightbell.ui.theme.nightbellColors

/** The smallest side of anything a finger has to hit. */
val minTouchTarget = 48.dp

/** A frosted-glass panel whose content stacks vertically. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // glass is applied before padding, so the padding falls inside the panel rather than around
    // it.
    Column(modifier.fillMaxWidth().glass().padding(padding), content = content)
}

@Composable
fun SectionHeader(title: String, icon: ImageVector, accent: Color) {
    Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon is decorative; the title text beside it carries the meaning.
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(title, color = nightbellColors.textPrimary, style = MaterialTheme.typography.titleMedium)
    }
}

/** A labelled text field on a recessed glass surface. */
@Composable
fun GlassField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    error: Boolean = false,
    singleLine: Boolean = true,
) {
    // Focus is tracked here only to restyle the field's surface.
    var focused by remember { mutableStateOf(false) }
    Column(modifier) {
        // An error turns the label rose as well as restyling the field.
        Text(label, color = if (error) nightbellColors.rose else nightbellColors.textTertiary, style = MaterialTheme.typography.labelMedium)
        // The surface is drawn before padding, so it spans the padded area. Focus changes feed
        // back into its style. The label doubles as the content description because BasicTextField
        // shows no label of its own.
        BasicTextField(
            value,
            onChange,
            Modifier
                .fillMaxWidth()
                .glassInteractive(focused = focused, error = error)
                .onFocusChanged { focused = it.isFocused }
                .padding(12.dp)
                .semantics { contentDescription = label },
            singleLine = singleLine,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = nightbellColors.textPrimary),
            cursorBrush = SolidColor(nightbellColors.aqua),
        )
    }
}

@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes the remaining width, which keeps the switch at the end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = nightbellColors.textPrimary)
        // The label is repeated as the switch's description, since the switch has no text of its
        // own.
        Switch(checked, onChange, Modifier.semantics { contentDescription = label })
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> Choices(title: String, choices: List<T>, selected: T, label: (T) -> String, onPick: (T) -> Unit) {
    Text(title, color = nightbellColors.textTertiary, style = MaterialTheme.typography.labelMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip counts as selected by equality with selected; tapping the selected chip calls
        // onPick again with the same value.
        choices.forEach { choice -> FilterChip(choice == selected, { onPick(choice) }, { Text(label(choice)) }) }
    }
}
