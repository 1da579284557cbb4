/*
 * Permission result callback: when granted, opens the junk cleaner tracked as the main clean
 * button; when denied, shows a toast only if the fragment is still added.
 */
package app.home

import android.widget.Toast

import com.beltarix.pro.fragmentWrapper.CleaningFragment

import app.analytics.events.ButtonEvent

internal class TallaLiaPermissionCallback(private val home: HomeFragment) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            // !! throws NullPointerException when the tool map has no JUNK_CLEANER entry.
            CleaningFragment.replaceFragmentTracked(
                home.childFragmentManager,
                ButtonEvent.MAIN_BUTTON_CLEAN,
                getToolMap(home)["JUNK_CLEANER"]!!.fragment
            )
        } else if (home.isAdded) {
            Toast.makeText(
                home.activity,
                "Permission is required to run the tool.", Toast.LENGTH_SHORT
            ).show()
        }
    }
}
