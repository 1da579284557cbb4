package app.dayplan

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragment
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.main.ActivityMain
import com.beltarix.pro.tallaRix.TallaRixFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import datetime.DateTime
import host.Seed
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The N-days plan from Home's "Cleaning plan": the detail lists the day's tasks, the CPU cooler
 * run from its task marks the task done and adds its coins; with the day's other actions done the
 * day closes and the next one opens.
 */
@RunWith(RobolectricTestRunner::class)
class NDaysPlanTest {

    @Test
    fun planListsTheDaysTasksRewardsARunToolAndMovesToNextDay() = runBlocking {
        Seed.app("com.example.game", "Game", "com.android.vending", 30_000_000, true)
        Seed.battery(60, 450)
        // The splash sets the shipped remote config defaults, under which the plan is active.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Seed.idle(1.0)
        // The app's own plan database, which the screens and tools use.
        val db = Application.getInstance().getDatabase()
        val totalInfo = db.totalInfoDao()
        val days = db.nDaysPlanDao()
        val rewards = db.appRepository()
        val dayList = db.dayListRepository()
        val current = totalInfo.getTIDay().currentDay
        var coins = totalInfo.getPlanData().currentCoins
        assertEquals(7, days.getMaxDayNumber())
        assertFalse(dayList.isDayActionCompleted(current, 3))

        // The plan detail lists the day's five tool tasks, each with its Continue button.
        val planButton = main.findViewById<View>(R.id.scan_button)
        assertTrue(planButton.isShown)
        planButton.performClick()
        Seed.idle(1.0)
        val list = main.findViewById<RecyclerView>(R.id.rvMustToolList)
        assertTrue(list.height > 0)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(
            listOf(R.string.junk_tool_title_npd, R.string.battery_tool_title_npd, R.string.cpu_tool_title_npd,
                R.string.threats_tool_title_npd, R.string.suspicious_tool_title_npd).map { main.getString(it) },
            rows.map { it.findViewById<TextView>(R.id.toolTitle).text.toString() }
        )
        val cpuTask = rows[2].findViewById<Button>(R.id.cardToolCleanButton)
        assertEquals(View.VISIBLE, cpuTask.visibility)

        // The CPU cooler's task opens the cooler; cooling marks the task done and adds its coins.
        cpuTask.performClick()
        Seed.idle(2.0)
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val cooler = home.childFragmentManager.findFragmentById(R.id.primary_fragment_view)
        assertTrue(cooler.toString(), cooler is TallaRixFragment)
        cooler!!.requireView().findViewById<View>(R.id.cleanButton).performClick()
        for (i in 0 until 30) {
            if (dayList.isDayActionCompleted(current, 3)) break
            Seed.idle(0.5)
        }
        assertTrue(dayList.isDayActionCompleted(current, 3))
        coins += rewards.getRewardedAction(3).coins
        assertEquals(coins, totalInfo.getPlanData().currentCoins)

        // The day's other actions, each recorded once with its reward; the last closes the day.
        for (task in dayList.getDayItems(current)) {
            if (dayList.isDayActionCompleted(current, task.raActionId)) continue
            dayList.markDayActionCompleted(current, task.raActionId)
            totalInfo.addReward(rewards.getRewardedAction(task.raActionId).coins)
            coins += task.raPrice
            assertEquals(coins, totalInfo.getPlanData().currentCoins)
            if (dayList.countPendingMandatoryActions(current) == 0) {
                days.completeDay(DateTime.now(), current)
            }
        }
        val closed = days.getDayByNumber(current)
        assertTrue(closed.completed)
        assertTrue(closed.closeDate != null)
        assertEquals(7 - current, days.countIncompleteDays())

        // The next day opens and becomes the current one, with its own tasks still to do.
        val next = days.getDayByNumber(current + 1)
        days.setOpenDate(DateTime.now(), next.id)
        totalInfo.setCurrentDay(next.dayNumber)
        assertEquals(current + 1, totalInfo.getTIDay().currentDay)
        assertFalse(days.getDayByNumber(current + 1).completed)
        assertTrue(dayList.getDayItems(current + 1).all { it.npdCompleted == 0 })
    }
}
