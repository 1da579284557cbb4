/*
 * Shows a dialog that the user cannot cancel, and turns state from an activity-scoped dialog
 * ViewModel into ad requests before closing itself. A ConfirmingState asks the ad ViewModel
 * whether a regular interstitial can show. When its interstitialShowing flow turns true, the
 * dialog sends ShowRegularInterstitial, and when regularInterstitialReady turns true it sends
 * ResetAds and dismisses. A DismissedState closes the dialog directly. All three collections run
 * in the view lifecycle scope, so they end when the view is destroyed.
 */
package app.threats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ads.AdViewModel
import com.beltarix.pro.R
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.AppLogger

class UninstallAnimModalDialog : AppCompatDialogFragment() {

    override fun getTheme(): Int = R.style.StandardDialogTheme
    /**
     * Both ViewModels come from the activity's store, so they are shared with the activity and any
     * fragment using that store, and intents sent from there reach this dialog's state.
     */
    private val threatsViewModel:UninstallAnimModalDialogVM by createViewModelLazy(UninstallAnimModalDialogVM::class, {requireActivity().viewModelStore}, factoryProducer = {
        requireActivity().defaultViewModelProviderFactory
    })
    private val modalViewModel:AdViewModel by createViewModelLazy(AdViewModel::class, {requireActivity().viewModelStore}, factoryProducer = {
        requireActivity().defaultViewModelProviderFactory
    })
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With cancelation off, back presses and outside taps don't close the dialog; it closes
        // through the dismissAllowingStateLoss calls below.
        isCancelable = false
        return inflater.inflate(R.layout.fragment_uninstall_anim_modal, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        threatsViewModel.uiState.onEach { applyState(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
        // flowWithLifecycle pauses collection while the view is below STARTED, and
        // distinctUntilChanged makes a repeated true send only one ShowRegularInterstitial.
        modalViewModel.interstitialShowing.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach {it->
                AppLogger.tag("AdsModule").log("SuspiciousAppsManagerFragment: onEach: CanShowInterstitial: $it")
                if(it){
                    modalViewModel.intents.trySend(AdViewModel.AdIntent.ShowRegularInterstitial("AppUninstallDlg"))
                }
            }
            .catch { it->
                AppLogger.tag("AdsModule").log("SuspiciousAppsManagerFragment: catch: CanShowInterstitial: $it")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        modalViewModel.regularInterstitialReady.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach {it->
                if(it){
                    // ResetAds goes out before the dialog closes; the isAdded check skips
                    // dismissal once the fragment is detached, and the state-loss variant still
                    // works after state has been saved.
                    modalViewModel.intents.trySend(AdViewModel.AdIntent.ResetAds)
                    if(isAdded) dismissAllowingStateLoss()
                }
            }
            .catch { it->
                AppLogger.tag("AdsModule").log("SuspiciousAppsManagerFragment: catch: GoToNext: $it")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun applyState(state:UninstallAnimModalDialogVM.DialogState){
        when(state){
            UninstallAnimModalDialogVM.DialogState.ConfirmingState -> {
                modalViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial)
            }
            UninstallAnimModalDialogVM.DialogState.DismissedState ->{
                if(isAdded) dismissAllowingStateLoss()
            }
            UninstallAnimModalDialogVM.DialogState.IdleState -> {}
        }
    }
}
