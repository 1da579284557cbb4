package app.dayplan

import androidx.room.Room
import com.beltarix.pro.Application
import com.beltarix.pro.nDaysPlan.dbModule.NDaysPlanDB
import datetime.DateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The N-days plan on the database the app ships: the steps the plan's view model takes to start a
 * day, reward a completed action, close the day and move on to the next.
 */
@RunWith(RobolectricTestRunner::class)
class NDaysPlanTest {

    @Test
    fun planStartsRewardsActionsAndMovesToNextDay() = runBlocking {
        // A fresh copy of the shipped database: the app's own instance is process-wide, and other
        // tests that open the main screen start the plan in it.
        val db = Room.databaseBuilder(Application.getInstance(), NDaysPlanDB::class.java, "n_days_plan_test")
            .createFromAsset("database/n_days_plan.db")
            .build()
        val totalInfo = db.totalInfoDao()
        val days = db.nDaysPlanDao()
        val rewards = db.appRepository()
        val dayList = db.dayListRepository()

        // Start: the current day is the first day, which gets its open date.
        val current = totalInfo.getTIDay().currentDay
        val first = days.getFirstDay()
        assertEquals(first.dayNumber, current)
        assertNull(first.openDate)
        val now = DateTime.now()
        days.setOpenDate(now, first.id)
        assertEquals(now, days.getDayByNumber(current).openDate)

        // The plan's days and the day's tasks.
        assertEquals(7, days.getMaxDayNumber())
        val tasks = dayList.getDayItems(current)
        assertTrue(tasks.isNotEmpty())
        assertTrue(tasks.all { it.npdCompleted == 0 && it.npdDayNumber == current })
        assertEquals(rewards.getRewardedActionSix().coins, tasks.first { it.raActionId == 6 }.raPrice)

        // Each completed action is recorded once and adds its reward; the last closes the day.
        var coins = totalInfo.getPlanData().currentCoins
        for (task in tasks) {
            assertFalse(dayList.isDayActionCompleted(current, task.raActionId))
            dayList.markDayActionCompleted(current, task.raActionId)
            val reward = rewards.getRewardedAction(task.raActionId)
            totalInfo.addReward(reward.coins)
            coins += task.raPrice
            assertEquals(coins, totalInfo.getPlanData().currentCoins)
            assertTrue(dayList.isDayActionCompleted(current, task.raActionId))
            if (dayList.countPendingMandatoryActions(current) == 0) {
                days.completeDay(DateTime.now(), current)
            }
        }
        val closed = days.getDayByNumber(current)
        assertTrue(closed.completed)
        assertTrue(closed.closeDate != null)
        assertEquals(6, days.countIncompleteDays())

        // The next day opens and becomes the current one, with its own tasks still to do.
        val next = days.getDayByNumber(current + 1)
        days.setOpenDate(DateTime.now(), next.id)
        totalInfo.setCurrentDay(next.dayNumber)
        assertEquals(current + 1, totalInfo.getTIDay().currentDay)
        assertFalse(days.getDayByNumber(current + 1).completed)
        assertTrue(dayList.getDayItems(current + 1).all { it.npdCompleted == 0 })
    }
}
