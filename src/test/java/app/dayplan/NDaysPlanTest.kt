package app.dayplan

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.completion.CompletionFragment
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.main.ActivityMain
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import host.Screens
import host.Screens.waitFor
import host.Seed
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import planDescription.PlanDetailFragment

/**
 * The N-days plan as the user does a day: the gift from Home's plan dialog, then each task of the
 * plan detail opens its tool, run to its result and back to Home. Each earns its coins, and the
 * last closes the day.
 */
@RunWith(RobolectricTestRunner::class)
class NDaysPlanTest {

    @Test
    fun daysTasksDoneFromThePlanDetailEarnTheirCoinsAndCloseTheDay() {
        // What the day's tools work on: junk, a running app and a hot battery.
        Seed.animationsOff()
        Seed.file("Download/old.apk", 2_000_000)
        Seed.app("com.example.game", "Game", "com.android.vending", 4_000_000, true)
        Seed.battery(40, 450)
        // The splash sets the shipped remote config defaults, under which the plan is active.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Seed.idle(1.0)
        val tools = Screens.home(main).childFragmentManager
        val shown = { tools.findFragmentById(R.id.flContainerView) ?: tools.findFragmentById(R.id.primary_fragment_view) }

        waitFor { tools.findFragmentByTag("PLAN_DESC_DIALOG") != null }
        (tools.findFragmentByTag("PLAN_DESC_DIALOG") as DialogFragment).requireView().findViewById<View>(R.id.btnOk).performClick()
        // Opens the plan detail and presses the task's Continue; returns the tool it opens.
        fun task(title: Int): Fragment {
            main.findViewById<View>(R.id.scan_button).performClick()
            val list = { main.findViewById<RecyclerView>(R.id.rvMustToolList) }
            waitFor { list()?.childCount == 5 }
            (0 until 5).map { list().getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.toolTitle).text == main.getString(title) }
                .findViewById<View>(R.id.cardToolCleanButton).performClick()
            waitFor { shown()?.view != null && shown() !is PlanDetailFragment }
            return shown()!!
        }
        // Back through the tool's screens to Home.
        fun home() {
            for (i in 0 until 4) {
                if (tools.backStackEntryCount == 0) break
                main.onBackPressed()
                Seed.idle(1.0)
            }
            assertEquals(0, tools.backStackEntryCount)
        }
        // The cleaning tools: their action, the result, its close, then Home.
        fun clean(tool: Fragment, action: Int) {
            val button = tool.requireView().findViewById<View>(action)
            waitFor { button.isShown }
            button.performClick()
            waitFor { tools.findFragmentByTag("NotificationCleanerCompletionFragmentView")?.view != null }
            val close = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView")!!.requireView().findViewById<View>(R.id.close_button)
            waitFor(close::isEnabled)
            close.performClick()
            waitFor { shown() is CompletionFragment }
            home()
        }
        // The checks: their scan's result (nothing found), then Home.
        fun check(tool: Fragment, result: Int) {
            waitFor { tool.requireView().findViewById<View>(result).isShown }
            home()
        }

        clean(task(R.string.junk_tool_title_npd), R.id.cleanButton)
        clean(task(R.string.battery_tool_title_npd), R.id.action)
        clean(task(R.string.cpu_tool_title_npd), R.id.cleanButton)
        check(task(R.string.threats_tool_title_npd), R.id.fl_empty_list_threat)
        check(task(R.string.suspicious_tool_title_npd), R.id.fl_empty_list_suspicious)

        // The detail shows the day's 70 coins of 490, and no task left to do; the day is closed.
        main.findViewById<View>(R.id.scan_button).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rvMustToolList) }
        waitFor { list()?.childCount == 5 }
        waitFor { main.findViewById<TextView>(R.id.tvCoinsCurrentTotal).text.toString() == "70/490" }
        assertTrue((0 until 5).all { list().getChildAt(it).findViewById<View>(R.id.cardToolCleanButton).visibility == View.GONE })
        val day = runBlocking { Application.getInstance().getDatabase().nDaysPlanDao().getDayByNumber(1) }
        assertTrue(day.completed)
    }
}
