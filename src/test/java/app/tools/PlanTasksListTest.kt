package app.tools

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltarix.pro.Application
import com.beltarix.pro.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import planDescription.data.MandatoryToolData

/**
 * The plan day's task list: each task shows its reward; a done task has no button, an open one
 * shows its action and hands the task to the screen when pressed.
 */
@RunWith(RobolectricTestRunner::class)
class PlanTasksListTest {

    @Test
    fun openTasksOfferTheirActionAndDoneTasksDoNot() {
        val pressed = mutableListOf<MandatoryToolData>()
        val adapter = ToolAdapter { pressed.add(it) }
        adapter.setHasStableIds(true)
        val done = MandatoryToolData(1, "Clean junk files", 50, "Continue", true)
        val open = MandatoryToolData(2, "Save battery", 30, "Start", false)
        adapter.submitItems(listOf(done, open))

        val list = RecyclerView(Application.getAppContext())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val doneRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        val openRow = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("+50", doneRow.findViewById<TextView>(R.id.toolCoins).text.toString())
        assertEquals(View.GONE, doneRow.findViewById<Button>(R.id.cardToolCleanButton).visibility)
        val button = openRow.findViewById<Button>(R.id.cardToolCleanButton)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Start", button.text.toString())

        button.performClick()
        assertEquals(listOf(open), pressed)
    }
}
