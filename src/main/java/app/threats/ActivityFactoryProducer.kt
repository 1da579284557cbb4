package app.threats

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Lambda function class for getting ViewModelFactory from activity
 */
internal class ActivityFactoryProducer(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Uses the activity's factory; requireActivity throws when the fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
