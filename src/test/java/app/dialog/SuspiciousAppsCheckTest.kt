package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.completion.CompletionFragment
import app.home.HomeFragment
import com.beltarix.pro.R
import com.beltarix.pro.main.ActivityMain
import host.Seed
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The suspicious apps check, from Home's card: it lists the installed apps that no app store
 * installed, drops the one the user uninstalls, and Back leads through the completion screen to
 * Home.
 */
@RunWith(RobolectricTestRunner::class)
class SuspiciousAppsCheckTest {

    /** Runs the main looper in small steps, ahead of real time, until [done] holds or 30 s have passed. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun listed(list: RecyclerView): List<String> =
        rows(list).map { it.findViewById<TextView>(R.id.tvSuspiciousAppName).text.toString() }

    @Test
    fun suspiciousAppsCheckListsAppsNotFromAStoreAndDropsTheUninstalledOne() {
        Seed.app("com.example.adb", "com.example.adb", null, 1 shl 20, false)
        Seed.app("com.example.apk", "com.example.apk", "com.google.android.packageinstaller", 1 shl 20, false)
        Seed.app("com.example.play", "com.example.play", "com.android.vending", 1 shl 20, false)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Seed.idle(1.0)

        main.findViewById<View>(R.id.card_view_malware).performClick()
        val listScreen = { main.findViewById<View>(R.id.fl_list_suspicious) }
        val list = { main.findViewById<RecyclerView>(R.id.rvSuspiciousListItem) }
        idleUntil { listScreen()?.visibility == View.VISIBLE && list().childCount == 2 }
        assertEquals(listOf("com.example.adb", "com.example.apk"), listed(list()).sorted())

        // Uninstall the sideloaded app, as the system uninstaller would.
        rows(list()).first { it.findViewById<TextView>(R.id.tvSuspiciousAppName).text == "com.example.apk" }
            .findViewById<View>(R.id.btnSuspiciousAppUninstall).performClick()
        Seed.idle(1.0)
        val uninstall = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.action)
        assertEquals("com.example.apk", uninstall.intent.data!!.schemeSpecificPart)
        shadowOf(main.packageManager).deletePackage("com.example.apk")
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null)
        idleUntil { listed(list()) == listOf("com.example.adb") }
        // The uninstall dialog's own ad check ends within 12 s; the list stays.
        repeat(150) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(View.VISIBLE, listScreen().visibility)
        assertEquals(listOf("com.example.adb"), listed(list()))

        main.onBackPressed()
        Seed.idle(1.0)
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val shown = home.childFragmentManager.findFragmentById(R.id.flContainerView)
        assertTrue(shown.toString(), shown is CompletionFragment)

        main.onBackPressed()
        Seed.idle(1.0)
        assertFalse(main.isFinishing)
        assertEquals(0, home.childFragmentManager.backStackEntryCount)
    }

    @Test
    fun trustedAppsAreLeftOutOfTheNextCheck() {
        Seed.app("com.example.trusted", "com.example.trusted", "com.google.android.packageinstaller", 1 shl 20, false)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Seed.idle(1.0)
        val list = { main.findViewById<RecyclerView>(R.id.rvSuspiciousListItem) }
        val emptyScreen = { main.findViewById<View>(R.id.fl_empty_list_suspicious) }

        main.findViewById<View>(R.id.card_view_malware).performClick()
        idleUntil { list()?.isShown == true && list().childCount == 1 }
        main.findViewById<View>(R.id.btnListSuspiciousTrustAll).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { emptyScreen().isShown }
        main.findViewById<View>(R.id.btnOkAll).performClick()
        Seed.idle(1.0)
        main.onBackPressed()
        Seed.idle(1.0)

        main.findViewById<View>(R.id.card_view_malware).performClick()
        idleUntil { emptyScreen()?.isShown == true }
        assertTrue(emptyScreen().isShown)
        assertEquals(0, list().adapter!!.itemCount)
    }
}
