/*
 * Shows one Compose setup screen whose button starts a manual sync. The activity passes the sync
 * in as a suspend lambda. That lambda calls the data repository with forceRefresh set to true on
 * the IO dispatcher, then asks both widget types to redraw every placed instance. The screen runs
 * the lambda in its own coroutine scope and keeps an isSyncing flag so the button stays locked
 * until the lambda finishes.
 */
package com.quaderia.factorywidget

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.appwidget.updateAll

import com.quaderia.factorywidget.data.FactoryDataRepository
import com.quaderia.factorywidget.widget.FactoryCompactWidget
import com.quaderia.factorywidget.widget.FactoryFullWidget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher screen: shows the setup screen, whose button syncs as the widgets' 🔄 does.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The repository call finishes before either updateAll starts, so the widgets redraw
            // only after the refresh. The updates run on the caller's dispatcher, not on IO.
            WidgetSetupScreen(onForceSync = {
                withContext(Dispatchers.IO) { FactoryDataRepository(applicationContext).getLatestState(forceRefresh = true) }
                FactoryCompactWidget().updateAll(applicationContext)
                FactoryFullWidget().updateAll(applicationContext)
            })
        }
    }
}

@Composable
fun WidgetSetupScreen(
    onForceSync: suspend () -> Unit
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps this flag across recompositions, and it drives both the button's enabled
    // state and its label.
    var isSyncing by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "🤖 Фабрика Агентов",
            color = Color.White,
            fontSize = 24.sp
        )

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = "Виджеты готовы к размещению на рабочем столе:\n• 3x1 (компактная полоска)\n• 3x2 (детальная карточка)",
            color = Color(0xFF9CA3AF),
            lineHeight = 22.sp
        )

        Spacer(modifier = Modifier.height(28.dp))

        Button(
            onClick = {
                coroutineScope.launch {
                    // The flag is set before the suspend call, so the button is disabled while the
                    // sync runs and a second tap cannot start an overlapping sync.
                    isSyncing = true
                    try {
                        onForceSync()
                    } finally {
                        // Resetting the flag in finally unlocks the button even if the sync throws
                        // or the coroutine is cancelled.
                        isSyncing = false
                    }
                }
            },
            enabled = !isSyncing,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
        ) {
            Text(text = if (isSyncing) "Синхронизация..." else "🔄 Синхронизировать сейчас")
        }
    }
}
