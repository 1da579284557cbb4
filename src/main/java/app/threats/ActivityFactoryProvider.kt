/*
 * Returns, when invoked, the default ViewModel factory of the fragment's activity, throwing
 * through requireActivity if none is attached.
 */
package app.threats

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityFactoryProvider(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
