package planDescription

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.beltarix.pro.Application
import com.beltarix.pro.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The plan popup: it shows the days left and the daily gift from the plan's database, and its
 * collect button hands the collection to the popup's view model and closes it.
 */
@RunWith(RobolectricTestRunner::class)
class PlanPopupTest {

    @Test
    fun showsDaysLeftAndCollectsDailyGift() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[PlanDescriptionViewModel::class.java]
        val states = mutableListOf<PlanDescriptionViewModel.State>()
        model.uiState.observeForever { states.add(it) }
        val db = Application.getInstance().getDatabase()
        val (daysLeft, gift) = runBlocking {
            db.nDaysPlanDao().getMaxDayNumber() - db.totalInfoDao().getTIDay().currentDay to
                db.appRepository().getRewardedActionSix().coins
        }

        val dialog = PlanDescriptionDialog()
        dialog.show(activity.supportFragmentManager, "PLAN_DESC_DIALOG")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val daysLeftText = activity.getString(R.string.daysLeft, daysLeft)
        // The dialog reads the database off the main thread, then sets its texts on it.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.findViewById<TextView>(R.id.tvDaysLeft).text.toString() == daysLeftText) break
            Thread.sleep(20)
        }
        assertEquals(daysLeftText, view.findViewById<TextView>(R.id.tvDaysLeft).text.toString())
        assertEquals(activity.getString(R.string.redeemBonus, gift), view.findViewById<TextView>(R.id.btnOk).text.toString())

        view.findViewById<TextView>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PlanDescriptionViewModel.State.LoadingState in states)
        assertFalse(dialog.isAdded)
    }
}
