/*
 * Permission result callback: when granted, opens the large files tool tracked as a
 * favourite-tools button; when denied, shows a toast only if the fragment is still added.
 */
package app.home

import android.widget.Toast

import com.beltarix.pro.fragmentWrapper.CleaningFragment

import app.analytics.events.ButtonEvent

internal class LargeFilesPermissionCallback2(private val home: HomeFragment) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            // !! throws NullPointerException when the tool map has no LARGE_FILES entry.
            CleaningFragment.replaceFragmentTracked(
                home.childFragmentManager,
                ButtonEvent.FAVOURITE_TOOLS_LARGE_FILES,
                getToolMap(home)["LARGE_FILES"]!!.fragment
            )
        } else if (home.isAdded) {
            Toast.makeText(
                home.activity,
                "Permission is required to run the tool.", Toast.LENGTH_SHORT
            ).show()
        }
    }
}
