package me.river.nightbell.ui

import androidx.lifecycle.ViewModel
import me.river.nightbell.data.Nightbell

class SetupViewModel(
    private val graph: Nightbell.Graph,
    private val monitorId: String?,
    private val templateId: String?,
) : ViewModel()
