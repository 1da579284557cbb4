/*
 * Yields the ViewModelStore of the fragment's activity, looked up on each call, throwing when the
 * fragment is detached.
 */
package app.threats

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
