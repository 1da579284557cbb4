/*
 * Drives a seven-day plan detail screen that toggles between a "not completed" container and a
 * "completed" container. onViewCreated binds every lateinit view field, sets up the tool list and
 * back handling, starts collecting the activity-scoped planViewModel state, and then sends
 * LoadDataIntent. Each UiState reaching handleViewState picks a container. The show* methods read
 * the app database directly to fill coins, day labels, the step bar and the tool list. Tool-button
 * and gift-button clicks go back to the same view model as intents, so the fragment never writes
 * plan data itself and relies on the state flow to redraw.
 */
package planDescription

import android.animation.Animator
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.cleanup3.InteractionWithNDaysDBVM
import app.cleanup3.PlanDetailViewModelFactory
import app.tools.ToolAdapter
import com.airbnb.lottie.LottieAnimationView
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.utils.customView.stagestepbar.StageStepBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import planDescription.data.MandatoryToolData

/**
 * View fields are lateinit and only assigned in onViewCreated, so every method that touches them
 * must run after that point, which is why the show* paths only start from the state collector
 * launched there.
 */
class PlanDetailFragment : Fragment() {

    /**
     * After handleViewState sees EmptyState or IdleState, exactly one of these two containers is
     * VISIBLE and the other GONE.
     */
    private lateinit var notCompletedView: View
    private lateinit var completedView: View
    /**
     * coinsStateText gets plain "current/max" text, while completedCoinsStateText gets the
     * HTML-highlighted form from buildHighlightedProgress.
     */
    private lateinit var coinsStateText: TextView
    private lateinit var completedCoinsStateText: TextView
    private lateinit var activatePrem: Button
    private lateinit var dailyGiftBtn: Button
    /**
     * Checked with isInitialized both in onDestroyView and onDailyGiftClick, so neither path
     * throws UninitializedPropertyAccessException before the view has been bound.
     */
    private lateinit var diamondAnim: LottieAnimationView
    private lateinit var mandatoryToolList: RecyclerView
    private lateinit var stepBar: StageStepBar
    /**
     * These seven labels are restyled together by updateWeekDays, one per plan day.
     */
    private lateinit var tvDay1: TextView
    private lateinit var tvDay2: TextView
    private lateinit var tvDay3: TextView
    private lateinit var tvDay4: TextView
    private lateinit var tvDay5: TextView
    private lateinit var tvDay6: TextView
    private lateinit var tvDay7: TextView
    private lateinit var dayGiftCoins: TextView

    /**
     * ownerProducer returns the activity, so this instance lives in the activity's ViewModelStore
     * and outlives this fragment's back-stack pops; the factory only runs when no instance exists
     * there yet, passing four database accessors from the Application.
     */
    private val planViewModel: InteractionWithNDaysDBVM by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = {
            val app = activity?.application as Application
            PlanDetailViewModelFactory(
                app.getDatabase().totalInfoDao(),
                app.getDatabase().nDaysPlanDao(),
                app.getDatabase().appRepository(),
                app.getDatabase().dayListRepository()
            )
        }
    )

    private val toolsViewModel: PlanDescriptionModule by viewModels()

    /**
     * HiddenState changes nothing and leaves both containers as they currently are. EmptyState (no
     * day left to complete) shows the completed container, and IdleState the not-completed one.
     */
    private fun handleViewState(state: InteractionWithNDaysDBVM.UiState) {
        // Any UiState other than the three handled here falls into the else branch and leaves the
        // containers unchanged.
        when (state) {
            InteractionWithNDaysDBVM.UiState.HiddenState -> {
            }

            InteractionWithNDaysDBVM.UiState.EmptyState -> {
                showCompletedState()
            }

            InteractionWithNDaysDBVM.UiState.IdleState -> {
                showNotCompletedState()
            }

            else -> {
            }
        }
    }

    /**
     * Action ids 1 to 5 each log their own analytics event, clear the parent back stack and
     * forward the id to the view model; any other id does nothing. The isAdded guard matters
     * because parentFragmentManager throws IllegalStateException once the fragment is detached.
     */
    private fun itemActionBtnClick(item: MandatoryToolData) {
        when (item.actionId) {
            1 ->{
                if(isAdded) {
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan JunkTool Btn", null, false)
                    // Passing a null name with POP_BACK_STACK_INCLUSIVE clears the whole parent
                    // back stack, not just the top entry. The pop is enqueued, not run
                    // immediately, so the intent below is still sent while this fragment is
                    // attached.
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    // trySend never suspends, so it can run directly in this click handler; the
                    // planViewModel lives in the activity, so it can still act on the intent after
                    // this fragment is popped.
                    planViewModel.getIntents().trySend(
                        InteractionWithNDaysDBVM.Intent.MandatoryToolClickedIntent(item.actionId)
                    )
                }

            }
            2 -> {
                if(isAdded){
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan BatteryTool Btn", null, false)
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    planViewModel.getIntents().trySend(
                        InteractionWithNDaysDBVM.Intent.MandatoryToolClickedIntent(item.actionId)
                    )
                }
            }
            3 -> {
                if(isAdded){
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan MonitorTempTool Btn", null, false)
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    planViewModel.getIntents().trySend(
                        InteractionWithNDaysDBVM.Intent.MandatoryToolClickedIntent(item.actionId)
                    )
                }
            }
            4 -> {
                if(isAdded){
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan ThreatsTool Btn", null, false)
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    planViewModel.getIntents().trySend(
                        InteractionWithNDaysDBVM.Intent.MandatoryToolClickedIntent(item.actionId)
                    )
                }
            }
            5 -> {
                if(isAdded){
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan SuspiciousTool Btn", null, false
                    )
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    planViewModel.getIntents().trySend(
                        InteractionWithNDaysDBVM.Intent.MandatoryToolClickedIntent(item.actionId)
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_plan_detail, container, false)
    }

    /**
     * Cancelling and removing listeners stops the end listener added in onDailyGiftClick from
     * touching diamondAnim after the view is gone.
     */
    override fun onDestroyView() {
        if (::diamondAnim.isInitialized) {
            diamondAnim.cancelAnimation()
            diamondAnim.removeAllAnimatorListeners()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged on every view creation, including re-creation after returning from the back
        // stack.
        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan detail Opened", null, false)
        notCompletedView = view.findViewById(R.id.nsvDetailContainer)
        completedView = view.findViewById(R.id.clCompletedContainer)
        coinsStateText = view.findViewById(R.id.tvCoinsCurrentTotal)
        completedCoinsStateText = view.findViewById(R.id.tvPremCoinsCurrentTotal)
        activatePrem = view.findViewById(R.id.btnActivatePrem)
        dailyGiftBtn = view.findViewById(R.id.btnDayGift)
        diamondAnim = view.findViewById(R.id.lavDailyDiamondAnim)
        stepBar = view.findViewById(R.id.stageStepBar)
        tvDay1 = view.findViewById(R.id.tvDay_1)
        tvDay2 = view.findViewById(R.id.tvDay_2)
        tvDay3 = view.findViewById(R.id.tvDay_3)
        tvDay4 = view.findViewById(R.id.tvDay_4)
        tvDay5 = view.findViewById(R.id.tvDay_5)
        tvDay6 = view.findViewById(R.id.tvDay_6)
        tvDay7 = view.findViewById(R.id.tvDay_7)
        dayGiftCoins = view.findViewById(R.id.tvDayGiftCoins)
        mandatoryToolList = view.findViewById(R.id.rvMustToolList)

        mandatoryToolList.layoutManager =
            LinearLayoutManager(mandatoryToolList.context, LinearLayoutManager.VERTICAL, false)
        // setHasStableIds throws once the adapter has registered observers, so it has to run
        // before the adapter is attached. toolAdapter is a fragment field that outlives each view,
        // which is why the flag is only set when it is not already on.
        if (!toolAdapter.hasStableIds()) toolAdapter.setHasStableIds(true)
        mandatoryToolList.adapter = toolAdapter
        // A fresh RecyclerView comes with each view creation, so this adds exactly one spacing
        // decoration per list.
        mandatoryToolList.addItemDecoration(SpacingDecoration())

        val tvCollectDay = view.findViewById<TextView>(R.id.tvCollectDay)
        // Both strings are stored as HTML and rendered in legacy mode so their inline markup shows
        // as styled text.
        tvCollectDay.text =
            HtmlCompat.fromHtml(getString(R.string.scheduler_collect_day_npd), HtmlCompat.FROM_HTML_MODE_LEGACY)
        val tvDiamondsCount = view.findViewById<TextView>(R.id.tvDiamondsCount)
        tvDiamondsCount.text =
            HtmlCompat.fromHtml(getString(R.string.scheduler_diamondsCount_npd), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Enabled from the start and registered with viewLifecycleOwner, so it intercepts system
        // back only while this view exists and is removed automatically in onDestroyView.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan detail Back Sys Btn", null, false)
                navigateBack()
            }
        }
        activity?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, callback)
        val ivBack = view.findViewById<View>(R.id.ivBack)
        ivBack.setOnClickListener { onBackClicked(it) }
        // Collection runs in the view lifecycle scope, so it is cancelled with the view, and every
        // emitted state is passed to handleViewState on the main thread.
        planViewModel.getStateFlow()
            .onEach {
                handleViewState(it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The collector is launched first so the state produced in response to this load request
        // has a subscriber.
        planViewModel.getIntents().trySend(
            InteractionWithNDaysDBVM.Intent.LoadDataIntent
        )
    }

    /**
     * Property initializers run at construction time even though this one is declared after
     * onViewCreated, so toolAdapter is ready by the time the list is set up. Each row click is
     * routed to itemActionBtnClick.
     */
    private val toolAdapter = ToolAdapter {
        itemActionBtnClick(it)
    }

    private fun onBackClicked(view: View?) {
        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan detail Back Btn", null, false)
        navigateBack()
    }

    /**
     * Shared by the system back callback and the on-screen back arrow, which differ only in the
     * analytics event they log.
     */
    private fun navigateBack() {
        parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Swaps containers, then observes plan totals on Dispatchers.Default and switches to Main for
     * each emission to update the highlighted coin text. The collector stops when the view
     * lifecycle scope is cancelled.
     */
    private fun showCompletedState() {
        notCompletedView.visibility = View.GONE
        completedView.visibility = View.VISIBLE

        activatePrem.setOnClickListener { onActivatePremClick(it) }
        val app = activity?.application as Application
        val totalInfoDao =  app.getDatabase().totalInfoDao()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            totalInfoDao.observePlanData().collect() { nDaysPlanData ->
                withContext(Dispatchers.Main) {
                    // Checked on each emission because getString-free view writes still need the
                    // fragment attached to have a meaningful view.
                    if (isAdded) {
                        // For currentCoins 40 and maxCoins 100 this renders "40/100", with 40 in
                        // gold.
                        completedCoinsStateText.text =
                            HtmlCompat.fromHtml(
                                buildHighlightedProgress(
                                    nDaysPlanData.currentCoins,
                                    nDaysPlanData.maxCoins
                                ),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                    }
                }
            }
        }
    }

    /**
     * Sends RefreshIntent only while attached; any screen change comes back through the state
     * flow, not from this handler.
     */
    private fun onActivatePremClick(view: View?) {
        if(isAdded){
            AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan ActivatePrem Btn", null, false)
            planViewModel.getIntents().trySend(
                InteractionWithNDaysDBVM.Intent.RefreshIntent
            )
        }
    }

    /**
     * Starts two coroutines. The first keeps the coin counter in step with live plan data, and the
     * second loads the current day's tasks once to fill the gift button, step bar, day labels and
     * tool list.
     */
    private fun showNotCompletedState() {
        notCompletedView.visibility = View.VISIBLE
        completedView.visibility = View.GONE

        val app = activity?.application as Application
        val appRepository = app.getDatabase().appRepository()
        val totalInfoDao =  app.getDatabase().totalInfoDao()
        val dayListRepository = app.getDatabase().dayListRepository()
        dailyGiftBtn.setOnClickListener { onDailyGiftClick(it) }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            totalInfoDao.observePlanData().collect() { nDaysPlanData ->
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        coinsStateText.text =
                            buildProgressText(nDaysPlanData.currentCoins, nDaysPlanData.maxCoins)
                    }
                }
            }
        }

        // All reads run off the main thread. Any exception, including getString failing once the
        // fragment is detached, lands in the catch, and in that case nothing below is applied to
        // the views.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            try {
                val ndaysPlanData = totalInfoDao.getPlanData()
                val itemList = appRepository.getRewardedActionSix()
                val dayList = dayListRepository.getDayItems(ndaysPlanData.currentDay)
                // Action id 6 is excluded from the tool list because it is the daily gift, which
                // has its own button. Only rows with raMandatory equal to 1 become list items.
                val mandatoryDayList =
                    dayList.filter { action -> action.raMandatory == 1 && action.raActionId != 6 }
                // first throws NoSuchElementException when the day has no action 6, which the
                // catch absorbs, so the whole screen update below is skipped.
                val dayGiftData =
                    dayList.first { action -> action.raActionId == 6 }
                // Each mandatory action becomes a MandatoryToolData with a title chosen by id and
                // the shared continue label; ids outside 1 to 5 get empty strings. It is marked
                // completed when npdCompleted is at least 1.
                val mandatoryDataToAdapter = mandatoryDayList.map { action ->
                    val title: String
                    val tag: String
                    when(action.raActionId){
                        1 ->{
                            title = getString(R.string.junk_tool_title_npd)
                            tag = getString(R.string.buttonTextContinue)
                        }
                        2 -> {
                            title = getString(R.string.battery_tool_title_npd)
                            tag = getString(R.string.buttonTextContinue)
                        }
                        3 -> {
                            title = getString(R.string.cpu_tool_title_npd)
                            tag = getString(R.string.buttonTextContinue)
                        }
                        4 -> {
                            title = getString(R.string.threats_tool_title_npd)
                            tag = getString(R.string.buttonTextContinue)
                        }
                        5 ->{
                            title = getString(R.string.suspicious_tool_title_npd)
                            tag = getString(R.string.buttonTextContinue)
                        }
                        else ->{
                            title = ""
                            tag = ""
                        }

                    }
                    MandatoryToolData(action.raActionId, title, action.raPrice, tag, (action.npdCompleted >= 1))
                }

                // View writes move back to the main thread and are skipped if the fragment was
                // detached while loading.
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        // The gift button is hidden once npdCompleted reaches 1 or more, so it can
                        // only be claimed while the day's gift is still open.
                        if (dayGiftData.npdCompleted >= 1) {
                            dailyGiftBtn.visibility = View.GONE
                        } else {
                            dailyGiftBtn.visibility = View.VISIBLE
                        }

                        coinsStateText.text =
                            buildProgressText(ndaysPlanData.currentCoins, ndaysPlanData.maxCoins)
                        // The step bar is zero-based while days start at 1, so currentDay 3
                        // becomes step 2.
                        stepBar.setCurrentState(
                            StageStepBar.State(
                                step = ndaysPlanData.currentDay - 1,
                                substep = 0
                            )
                        )
                        updateWeekDays(ndaysPlanData.currentDay)
                        // The gift coin amount comes from getRewardedActionSix, not from the day's
                        // list.
                        dayGiftCoins.text = getString(R.string.deductiveCoins, itemList.coins)
                        // A mutable copy is passed because submitItems takes a MutableList.
                        toolAdapter.submitItems(mandatoryDataToAdapter.toMutableList())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The reward intent is sent before the UI reacts. The button is then hidden right away, so a
     * second tap cannot send the intent again before the state refreshes.
     */
    private fun onDailyGiftClick(view: View?) {
        planViewModel.getIntents().trySend(
            InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(6)
        )
        AnalyticsTracker.trackEvent(Application.getAppContext(), "7DaysPlan detail DailyGift Btn", null, false)
        if (isAdded) {
            dailyGiftBtn.visibility = View.GONE
            if (::diamondAnim.isInitialized) {
                diamondAnim.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                    // The listener hides the animation when it finishes. It stays registered until
                    // onDestroyView removes all listeners.
                    addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            diamondAnim.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                }
            }
        }
    }

    /**
     * A finished day gets gold text with the done icon above it, and an open day gets gray text
     * with the gift icon. Drawables and colors are resolved again on every call.
     */
    private fun styleDayLabel(textView: TextView, isFinished: Boolean) {
        val ctx = textView.context

        val checkDrawable = AppCompatResources.getDrawable(ctx, R.drawable.ic__day_gift_done)
        val diamondDrawable = AppCompatResources.getDrawable(ctx, R.drawable.ic__day_gift)
        val gold  = AppCompatResources.getColorStateList(ctx, R.color.golden)
        val gray  = AppCompatResources.getColorStateList(ctx, R.color.light_gray)

        if (isFinished) {
            textView.setTextColor(gold)
            textView.setCompoundDrawablesWithIntrinsicBounds(null, checkDrawable, null, null)
        }
        else {
            textView.setTextColor(gray)
            textView.setCompoundDrawablesWithIntrinsicBounds(null, diamondDrawable, null, null)
        }
    }

    /**
     * Days 1 through currentDay are styled finished and the rest open. For example, currentDay 3
     * marks days 1 to 3 gold and days 4 to 7 gray. A value outside 1 to 7 leaves all labels as
     * they were.
     */
    private fun updateWeekDays(currentDay: Int){
        when(currentDay){
            1 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, false)
                styleDayLabel(tvDay3, false)
                styleDayLabel(tvDay4, false)
                styleDayLabel(tvDay5, false)
                styleDayLabel(tvDay6, false)
                styleDayLabel(tvDay7, false)
            }

            2 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, false)
                styleDayLabel(tvDay4, false)
                styleDayLabel(tvDay5, false)
                styleDayLabel(tvDay6, false)
                styleDayLabel(tvDay7, false)
            }

            3 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, true)
                styleDayLabel(tvDay4, false)
                styleDayLabel(tvDay5, false)
                styleDayLabel(tvDay6, false)
                styleDayLabel(tvDay7, false)

            }

            4 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, true)
                styleDayLabel(tvDay4, true)
                styleDayLabel(tvDay5, false)
                styleDayLabel(tvDay6, false)
                styleDayLabel(tvDay7, false)
            }

            5 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, true)
                styleDayLabel(tvDay4, true)
                styleDayLabel(tvDay5, true)
                styleDayLabel(tvDay6, false)
                styleDayLabel(tvDay7, false)
            }

            6 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, true)
                styleDayLabel(tvDay4, true)
                styleDayLabel(tvDay5, true)
                styleDayLabel(tvDay6, true)
                styleDayLabel(tvDay7, false)
            }

            7 ->{
                styleDayLabel(tvDay1, true)
                styleDayLabel(tvDay2, true)
                styleDayLabel(tvDay3, true)
                styleDayLabel(tvDay4, true)
                styleDayLabel(tvDay5, true)
                styleDayLabel(tvDay6, true)
                styleDayLabel(tvDay7, true)
            }


        }
    }

    /**
     * Returns HTML meant for HtmlCompat.fromHtml; only the current value is wrapped in the color
     * tag.
     */
    private fun buildHighlightedProgress(current: Int, max: Int): String {
        return "<font color=\"#FFD702\">$current</font>" +
                "/" +
                "$max"
    }

    /**
     * Plain text with no markup, for example "40/100".
     */
    private fun buildProgressText(current: Int, max: Int): String {
        return "$current/$max"
    }

    /**
     * Adds 10dp below every item, including the last one, converted to pixels with
     * AppHelper.dpToPx using the list's context.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = AppHelper.dpToPx(10f, parent.context).toInt()
        }
    }

    companion object
}
