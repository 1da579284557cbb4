package app.threats

import androidx.fragment.app.Fragment

/**
 * Lambda function class for providing fragment
 */
internal class FragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        // Always returns the same instance passed in at construction.
        return fragment
    }
}
