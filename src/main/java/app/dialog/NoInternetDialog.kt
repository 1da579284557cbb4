/*
 * Shows a dialog that cannot be cancelled. Its two buttons send Dismiss or Retry intents to a view
 * model shared with the host activity. The dialog closes itself when that view model's state flow
 * emits Dismissed or Exit. Clicks go out through the intent channel and come back as states, so
 * the dialog never dismisses itself straight from a click.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.beltarix.pro.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class NoInternetDialog: AppCompatDialogFragment() {

    /**
     * Scoped to the activity's store, so the same instance outlives this fragment and a recreated
     * dialog reads the same state.
     */
    private val viewModel: NoInternetDialogViewModel by createViewModelLazy(
        NoInternetDialogViewModel::class,
        storeProducer = { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    private fun handleState(state: NoInternetDialogViewModel.UiState) {
        when (state) {
            NoInternetDialogViewModel.UiState.Idle -> {}
            // Allowing state loss avoids an exception when a state arrives after the activity has
            // saved its state.
            NoInternetDialogViewModel.UiState.Dismissed -> dismissAllowingStateLoss()
            NoInternetDialogViewModel.UiState.Exit -> dismissAllowingStateLoss()
        }
    }

    private fun onDismissClick(view: View) {
        viewModel.intents.trySend(NoInternetDialogViewModel.Intent.Dismiss)
    }
    private fun onRetryClick(view: View) {
        viewModel.intents.trySend(NoInternetDialogViewModel.Intent.Retry)
    }

    override fun getTheme(): Int {
        return R.style.NoInternetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and outside taps cannot close the dialog, so only the button intents can.
        isCancelable = false
        return inflater.inflate(R.layout.view_dialog_no_internet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.exit)
            .setOnClickListener(::onDismissClick)

        view.findViewById<View>(R.id.retry)
            .setOnClickListener(::onRetryClick)

        viewModel.uiState
            .onEach(::handleState)
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
