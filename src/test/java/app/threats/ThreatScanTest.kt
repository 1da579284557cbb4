package app.threats

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.completion.CompletionFragment
import app.home.HomeFragment
import com.beltarix.pro.R
import com.beltarix.pro.main.ActivityMain
import host.Seed
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The threats check, from Home's card: it lists the installed apps that were granted a dangerous
 * permission, drops the one the user uninstalls, and Back leads through the completion screen to
 * Home.
 */
@RunWith(RobolectricTestRunner::class)
class ThreatScanTest {

    private fun install(packageName: String, permission: String) {
        Seed.app(packageName, packageName, "com.android.vending", 1 shl 20, false, permission)
    }

    /** Runs the main looper in small real-time steps until [done] holds or 30 s have passed. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Seed.idle(0.1)
        }
    }

    private fun listed(list: RecyclerView): List<String> =
        (0 until list.childCount).map {
            list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvThreatAppName).text.toString()
        }

    @Test
    fun threatsCheckListsAppsWithDangerousPermissionsAndDropsTheUninstalledOne() {
        install("com.example.camera", Manifest.permission.CAMERA)
        install("com.example.mic", Manifest.permission.RECORD_AUDIO)
        install("com.example.plain", Manifest.permission.INTERNET)
        val controller = Robolectric.buildActivity(ActivityMain::class.java).setup()
        val main = controller.get()
        Seed.idle(1.0)

        main.findViewById<View>(R.id.card_view_threats).performClick()
        val listScreen = { main.findViewById<View>(R.id.fl_list_threat) }
        val list = { main.findViewById<RecyclerView>(R.id.rvThreatListItem) }
        idleUntil { listScreen()?.visibility == View.VISIBLE && list().childCount == 2 }
        assertEquals(listOf("com.example.camera", "com.example.mic"), listed(list()).sorted())

        // Uninstall the camera app from its details, as the system uninstaller would.
        val row = (0 until list().childCount).map { list().getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tvThreatAppName).text == "com.example.camera" }
        row.performClick()
        Seed.idle(1.0)
        val permissions = main.findViewById<RecyclerView>(R.id.rvDetailPermList)
        assertEquals(1, permissions.childCount)
        assertEquals(
            main.getString(R.string.permission_camera_title),
            permissions.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvPermGroupTitle).text.toString()
        )
        main.findViewById<View>(R.id.btnDetailThreatUninstall).performClick()
        Seed.idle(1.0)
        val uninstall = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.action)
        assertEquals("com.example.camera", uninstall.intent.data!!.schemeSpecificPart)
        shadowOf(main.packageManager).deletePackage("com.example.camera")
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null)
        idleUntil { listScreen().visibility == View.VISIBLE && listed(list()) == listOf("com.example.mic") }
        // The uninstall dialog's own ad check ends within 12 s; the list stays.
        repeat(150) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(View.VISIBLE, listScreen().visibility)
        assertEquals(listOf("com.example.mic"), listed(list()))

        main.onBackPressed()
        Seed.idle(1.0)
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val shown: Fragment? = home.childFragmentManager.findFragmentById(R.id.primary_fragment_view)
        assertTrue(shown.toString(), shown is CompletionFragment)

        main.onBackPressed()
        Seed.idle(1.0)
        assertEquals(0, home.childFragmentManager.backStackEntryCount)
        assertNull(home.childFragmentManager.findFragmentById(R.id.primary_fragment_view))
    }
}
