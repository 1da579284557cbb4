package planDescription

import app.analytics.AnalyticsTracker
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.utils.customView.stagestepbar.StageStepBar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlanDescriptionDialog : AppCompatDialogFragment() {

    private lateinit var daysLeft: TextView
    private lateinit var stepBar: StageStepBar
    private lateinit var btnOk: Button

    private val viewModel by activityViewModels<PlanDescriptionViewModel>()

    override fun getTheme() = R.style.Theme_NoBackground

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside taps do not dismiss the dialog; only the close and collect
        // buttons do.
        isCancelable = false
        // A transparent window lets only the inflated layout's own background show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.dialog_ndays_plan_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan popup Opened", null, false)

        daysLeft = view.findViewById(R.id.tvDaysLeft)
        stepBar = view.findViewById(R.id.stageStepBar)
        btnOk = view.findViewById(R.id.btnOk)

        view.findViewById<View>(R.id.btnClose).setOnClickListener { onCloseClicked(it) }

        // Uppercasing also changes the HTML tags, which still parse because tags are
        // case-insensitive. Locale.ROOT keeps the result the same on every device locale.
        view.findViewById<TextView>(R.id.tvTitle).text = HtmlCompat.fromHtml(getString(R.string.ndaysPlanTitle).uppercase(Locale.ROOT), HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.findViewById<TextView>(R.id.tvDescription).text = HtmlCompat.fromHtml(getString(R.string.ndaysPlanDescription), HtmlCompat.FROM_HTML_MODE_LEGACY)

        btnOk.setOnClickListener { onCollectClicked(it) }

        val repository = (activity?.application as Application).getDatabase().appRepository()
        val planDao = (activity?.application as Application).getDatabase().nDaysPlanDao()
        val totalInfoDao = (activity?.application as Application).getDatabase().totalInfoDao()

        // The DAO reads run on IO and the view updates on Main. The view-lifecycle scope cancels
        // this work once the view is destroyed. On any exception the labels keep their layout
        // text.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val dailyReward = repository.getRewardedActionSix()
                val totalInfo = totalInfoDao.getTIDay()
                val totalDays = planDao.getMaxDayNumber()
                withContext(Dispatchers.Main) {
                    // Example: with 7 plan days and current day 3, this shows 4.
                    daysLeft.text = getString(R.string.daysLeft, totalDays - totalInfo.currentDay)
                    // The step bar is zero-based while currentDay starts at 1, so day 3 maps to
                    // index 2.
                    stepBar.setCurrentState(StageStepBar.State(totalInfo.currentDay - 1, 0))
                    btnOk.text = getString(R.string.redeemBonus, dailyReward.coins)
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    private fun onCloseClicked(view: View) {
        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan popup Close Btn", null, false)
        // This still dismisses after the instance state has been saved.
        dismissAllowingStateLoss()
    }

    private fun onCollectClicked(view: View){
        // The ViewModel is activity-scoped, so it still handles the intent after this dialog is
        // gone.
        viewModel.intents.trySend(PlanDescriptionViewModel.Intent.Collect)
        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan popup Collect Btn", null, false)
        dismissAllowingStateLoss()
    }

    companion object
}
