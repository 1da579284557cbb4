package app.dialog

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.beltarix.pro.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The no-internet dialog of the suspicious-apps check: Retry asks its host for another check
 * (Exit, which the host turns into a new scan), Exit leaves (Dismissed), and either closes it.
 */
@RunWith(RobolectricTestRunner::class)
class NoInternetDialogTest {

    @Test
    fun retryAsksForAnotherCheckAndExitLeaves() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[NoInternetDialogViewModel::class.java]
        val states = mutableListOf<NoInternetDialogViewModel.UiState>()
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        model.uiState.onEach { states.add(it) }.launchIn(scope)

        assertEquals(NoInternetDialogViewModel.UiState.Exit, pressInNewDialog(activity, R.id.retry, states))
        assertEquals(NoInternetDialogViewModel.UiState.Dismissed, pressInNewDialog(activity, R.id.exit, states))
        scope.cancel()
    }

    private fun pressInNewDialog(
        activity: FragmentActivity,
        buttonId: Int,
        states: MutableList<NoInternetDialogViewModel.UiState>,
    ): NoInternetDialogViewModel.UiState {
        val dialog = NoInternetDialog()
        dialog.show(activity.supportFragmentManager, "NO_INTERNET_DIALOG")
        shadowOf(Looper.getMainLooper()).idle()
        states.clear()
        dialog.requireView().findViewById<View>(buttonId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog closes itself and the state goes back to Idle for the next dialog.
        assertEquals(false, dialog.isAdded)
        assertEquals(NoInternetDialogViewModel.UiState.Idle, states.last())
        return states.first { it != NoInternetDialogViewModel.UiState.Idle }
    }
}
