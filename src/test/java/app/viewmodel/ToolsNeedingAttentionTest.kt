package app.viewmodel

import android.os.Looper
import app.home.CardToolModels.CardToolType
import app.viewmodel.CardToolsViewModel.CardToolIntent
import app.viewmodel.CardToolsViewModel.CardToolState
import com.beltarix.pro.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The tools that need attention, as the tools report them to CardToolsViewModel: the scan starts
 * the first of them in the cards' fixed order, not the one reported first.
 */
@RunWith(RobolectricTestRunner::class)
class ToolsNeedingAttentionTest {

    @Test
    fun scanStartsFirstToolInCardOrder() {
        val viewModel = CardToolsViewModel(Application.getInstance())
        val started = mutableListOf<CardToolState>()
        viewModel.liveStates.observeForever { started.add(it) }

        viewModel.intents.trySend(CardToolIntent.SetToolState(CardToolType.LARGE_FILES, true))
        viewModel.intents.trySend(CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, true))
        viewModel.intents.trySend(CardToolIntent.StartFirstTool)
        shadowOf(Looper.getMainLooper()).idle()

        // Battery saver comes before large files in the cards; the start is then cleared, so a
        // returning screen does not start the tool again.
        assertEquals(
            listOf(CardToolState.EmptyState, CardToolState.StartFirstTool(CardToolType.BATTERY_SAVER), CardToolState.EmptyState),
            started
        )

        // A tool that no longer needs attention is passed over.
        viewModel.intents.trySend(CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, false))
        viewModel.intents.trySend(CardToolIntent.StartFirstTool)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CardToolState.StartFirstTool(CardToolType.LARGE_FILES), started[3])
    }
}
