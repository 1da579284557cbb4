/*
 * Builds a summary screen from the fragment arguments and adds several sections to it: a
 * recommended tool in a header card, a list of further tools, favourite tools, an optional preview
 * of selected media files and a native ad. Tool data comes from the activity-scoped
 * CardToolsViewModel as states, after a LoadEvent intent, and renderCardToolState draws them. Each
 * tool button pops the whole back stack and opens that tool's fragment; JUNK_CLEANER and
 * LARGE_FILES ask for storage permission first. The ad is keyed by a per-view placementUUID:
 * onViewCreated reserves a native and asks whether it can show, the listener's onDismissed sets
 * canShowNative to true, which sends ShowRegularNative, and onDestroyView disposes the native.
 * Firebase Remote Config picks one of two layouts in onCreateView, and views bound only in the old
 * design are touched only behind a useNewDesign check.
 */
package app.completion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.fragmentWrapper.CleaningFragment
import com.beltarix.pro.viewModels.data.CardToolData
import com.beltarix.pro.wallpaper.boostwallpaper.BoostWallpaper
import com.squareup.picasso.Picasso

import ads.AdViewModel
import ads.core.NativeAd
import analytics.revenue.AdPlacement
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.StoragePermissionHelper
import app.battery.BatterySaverFragment
import app.cache2.DuplicatedPhotosFragment
import app.cardtools.CardToolAdapter
import app.cleanup.ElementGroups
import app.dialog.SuspiciousAppsManagerFragment
import app.home.CardToolModels
import app.tallalia.TallaLiaFragment
import app.tallalia.TallaLiaFragment2
import app.largefiles.LargeFilesFragment
import app.settings.HelpFragment
import app.threats.ThreatsAppManagerFragment
import app.viewmodel.CardToolsViewModel
import app.viewmodel.EventObserver
import app.viewmodel.FileSizeViewModel
import com.beltarix.pro.tallaRix.TallaRixFragment
import favourite.tools.CompactToolsAdapter
import favourite.tools.FavouriteToolsAdapter
import favourite.tools.FavouriteToolsFactory
import jp.wasabeef.picasso.transformations.BlurTransformation
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import setup.SetupDialogFragment
import timber.log.Timber

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

/**
 * Needs arguments holding VIEW_TITLE_EXTRA and a positive VIEW_ICON_EXTRA, otherwise onViewCreated
 * throws; every other extra is optional.
 */
class CompletionFragment : BaseNavFragment() {
    /**
     * Set from the show_quick_boost_btn remote config value in onViewCreated; while it is false,
     * the button gets no click listener and onResume skips the delayed visibility refresh.
     */
    private var quickBoostEnabled: Boolean = false

    /**
     * Holds the inflated layout from onCreateView until onDestroyView clears it.
     */
    private var rootView: View? = null
    /**
     * Last list given to showSelectedFiles, stored even when null or empty; onViewFilesClick reads
     * it and returns early in those two cases.
     */
    private var mediaPaths: ArrayList<String>? = null
    /**
     * Gets a new random value on every onCreateView, and every AdIntent this fragment sends
     * carries it, so each view has its own ad placement; it must be set before onViewCreated or
     * onDestroyView read it.
     */
    private lateinit var placementUUID: UUID

    // this flag responsible for
    // whether or not to show this Banner
    private val canShowNative: MutableStateFlow<Boolean> = MutableStateFlow(false)

    //ad
    private var adListener: NativeAd.NativeAdListener? = null

    // card tool
    private lateinit var headerCardToolView: View
    /**
     * Bound in onViewCreated for both layouts and filled by renderCardToolState when a
     * CardToolHeader state with a tool arrives.
     */
    private lateinit var headerCardToolIcon: AppCompatImageView
    private lateinit var headerCardToolTitle: TextView
    /**
     * Bound only when useNewDesign is false; reading it in the new design would throw
     * UninitializedPropertyAccessException, which is why renderCardToolState checks useNewDesign
     * before writing it.
     */
    private lateinit var headerCardToolDescription: TextView
    private lateinit var headerCardToolBtn: Button

    // new design
    private var useNewDesign = false
    /**
     * Read from the show_new_design_main_page_dbg remote config key in onCreateView and stored
     * here.
     */
    private var useNewDesignDebug = false

    //quick boost
    private var quickBoostButton: FrameLayout? = null
    /**
     * Target of pulseAnimator; pulseListener puts its scale back to 1 once a pulse ends or is
     * cancelled.
     */
    private var quickBoostIcon: ImageView? = null
    /**
     * Created only when quick boost is enabled, so it stays null otherwise and onPause skips it.
     */
    private var pulseAnimator: ObjectAnimator? = null

    /**
     * Like headerCardToolDescription, these two are bound only in the old design, and every access
     * to them sits behind a useNewDesign check.
     */
    private lateinit var cardToolListTitle: TextView
    private lateinit var cardToolList: RecyclerView

    /**
     * Created while the fragment is constructed; each storage-dependent tool calls
     * addGroup().requestPermissions on it and navigates only when the callback reports the
     * permission as granted.
     */
    private val permissionRequester = StoragePermissionHelper.create(this)
    /**
     * Both view models are scoped to the activity, so they outlive this fragment's view and are
     * shared with other fragments that use activityViewModels in the same activity.
     */
    private val adViewModel: AdViewModel by activityViewModels()
    private val cardToolsViewModel: CardToolsViewModel by activityViewModels()

    /**
     * Receives itemCheckBtnClick as its callback, which maps a row's CardToolData to the fragment
     * it opens.
     */
    private val cardToolAdapter = CardToolAdapter(::itemCheckBtnClick)

    /**
     * Cancelling a running Android animator calls onAnimationCancel and then onAnimationEnd, so
     * after onPause both callbacks reset the icon to scale 1; the null checks cover a missing
     * icon.
     */
    private val pulseListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (quickBoostIcon != null) {
                quickBoostIcon!!.scaleX = 1f
                quickBoostIcon!!.scaleY = 1f
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            if (quickBoostIcon != null) {
                quickBoostIcon!!.scaleX = 1f
                quickBoostIcon!!.scaleY = 1f
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fresh UUID here means a recreated view never reuses the placement that the previous
        // onDestroyView disposed.
        placementUUID = UUID.randomUUID()

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The layout choice holds for the whole view lifetime; onViewCreated and
        // renderCardToolState both branch on useNewDesign to decide which views to bind and fill.
        useNewDesign = firebaseRemoteConfig.getBoolean("show_new_design_main_page")
        useNewDesignDebug = firebaseRemoteConfig.getBoolean("show_new_design_main_page_dbg")

        val configLayout = if (useNewDesign)
            R.layout.completion_content_new
        else R.layout.completion_content

        rootView = inflater.inflate(configLayout, container, false)
        return rootView
    }

    override fun onDestroyView() {
        adListener = null
        // Asks the ad view model to dispose the native shown under this view's placementUUID;
        // trySend does not suspend, so a full or closed channel returns a failed result instead of
        // waiting.
        adViewModel.intents.trySend(
            AdViewModel.AdIntent.DisposeRegularNative(
                placementUUID = placementUUID
            )
        ).isSuccess
        rootView = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Cancelling fires pulseListener, which sets the icon back to scale 1 so a paused screen
        // does not keep an enlarged icon.
        if (pulseAnimator != null) pulseAnimator!!.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (activity == null) return
        // The refresh is skipped when there is no host activity, when it is finishing, or when
        // quick boost is off.
        if (activity!!.isFinishing || !quickBoostEnabled) return

        val handler = Handler(Looper.getMainLooper())
        // Rechecks the wallpaper service 600 ms after resuming, for example on return from the
        // picker that onQuickBoostClick opens; refreshQuickBoostVisibility itself returns if by
        // then the fragment is no longer added or visible.
        handler.postDelayed({ refreshQuickBoostVisibility() }, 600)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.trackEvent(Application.getAppContext(), "Completion Fragment Screen Opened", null, false)

        // placement and setPlacement are inherited from BaseNavFragment; NATIVE is applied only
        // when no placement has been set.
        if (placement == null)
            setPlacement(AdPlacement.NATIVE)

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The widget setup dialog is offered only from API level O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val periodShow = firebaseRemoteConfig.getLong("period_showing_widget_setup_popup")

            // Shown when AppHelper.isTimeToShow accepts the remote config period and the need_show
            // preference is true, which is also its default when the key is missing; saving the
            // show time right afterwards starts the period again.
            if (AppHelper.isTimeToShow(Application.getAppContext(), periodShow) &&
                PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean("need_show", true)
            ) {
                val dialog = SetupDialogFragment()
                dialog.show(childFragmentManager, "SETUP_WIDGET_DIALOG")
                AppHelper.saveWidgetLastShowTime(Application.getAppContext())
            }
        }


        quickBoostButton = view.findViewById(R.id.quickBoostButton)
        quickBoostEnabled = firebaseRemoteConfig.getBoolean("show_quick_boost_btn")
        if (quickBoostEnabled) {
            quickBoostButton?.setOnClickListener { onQuickBoostClick(it) }
            if (activity != null && !activity!!.isFinishing) {
                // Hidden while AppHelper.isServiceRunning reports BoostWallpaper, the wallpaper
                // this button opens the picker for.
                if (AppHelper.isServiceRunning(activity, BoostWallpaper::class.java)) {
                    quickBoostButton?.visibility = View.GONE
                } else {
                    quickBoostButton?.visibility = View.VISIBLE
                }
            }

            quickBoostIcon = view.findViewById(R.id.quickBoostIcon)
            // Both scales animate from their current value to 1.2 over 940 ms. repeatCount 10 with
            // RESTART gives 11 runs in all, about 10.3 s, and each run jumps back to the starting
            // scale; pulseListener resets the scale to 1 at the end.
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                quickBoostIcon,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
            ).apply {
                duration = 940
                repeatCount = 10
                repeatMode = ValueAnimator.RESTART
                addListener(pulseListener)
                interpolator = FastOutLinearInInterpolator()
            }

            // Started only when the button ended up visible, so no pulse plays while the wallpaper
            // service is already running.
            if (isAdded && pulseAnimator != null && quickBoostButton != null && quickBoostButton!!.visibility == View.VISIBLE) {
                pulseAnimator!!.start()
            }
        }

        headerCardToolView = view.findViewById(R.id.cardToolHeader)
        headerCardToolIcon = view.findViewById(R.id.cardToolIcon)
        headerCardToolTitle = view.findViewById(R.id.tvCardToolTitle)
        headerCardToolBtn = view.findViewById(R.id.cardToolCleanButton)
        // Only the old design binds the description, the list title and the list, and sets up the
        // list's layout manager, adapter and spacing.
        if (!useNewDesign) {
            headerCardToolDescription = view.findViewById(R.id.tvCardToolDescription)
            cardToolListTitle = view.findViewById(R.id.cardToolTitle)
            cardToolList = view.findViewById(R.id.cardToolsListView)

            cardToolList.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(
                cardToolList.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            cardToolList.layoutManager = layoutManager
            cardToolList.adapter = cardToolAdapter

            cardToolList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Gives each row a bottom offset of 10 dp, converted by AppHelper.dpToPx and
                    // truncated to whole pixels by toInt.
                    outRect.bottom = AppHelper.dpToPx(10f, parent.context).toInt()
                }
            })
        }

        // Collected in the view lifecycle scope, so collection ends when the view is destroyed;
        // launching it before LoadEvent is sent means the collector is already in place when the
        // view model responds.
        cardToolsViewModel.states
            .onEach { renderCardToolState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        if (isAdded) {
            // The load is requested only while the fragment is added.
            cardToolsViewModel.intents.trySend(
                CardToolsViewModel.CardToolIntent.LoadEvent
            ).isSuccess
        }

        view.findViewById<View>(R.id.back).setOnClickListener(::onBackClick)

        val initData = arguments
        if (initData != null) {
            // A missing or unknown BACK_BEHAVIOR_EXTRA falls back to POP_MAIN; with no arguments
            // at all, backBehavior keeps whatever value it already had.
            when (initData.getInt(BACK_BEHAVIOR_EXTRA, BACK_TO_MAIN)) {
                BACK_TO_MAIN -> backBehavior = BackStackMode.POP_MAIN

                BACK_TO_PREVIOUS -> backBehavior = BackStackMode.POP_BACK

                else -> backBehavior = BackStackMode.POP_MAIN
            }
        }

        // With no arguments the title is null, so the fragment cannot be shown without arguments;
        // the title is checked before the icon.
        val title = initData?.getString(VIEW_TITLE_EXTRA)

        if (title != null) {
            val titleTextView = view.findViewById<TextView>(R.id.title)
            titleTextView.text = title

            val titleIcon = view.findViewById<ImageView>(R.id.titleIcon)
            titleIcon.setOnClickListener(::onTitleIconClick)
        } else {
            throw RuntimeException("Can't create completion activity. Title is not set")
        }

        val icon: Int = arguments?.getInt(VIEW_ICON_EXTRA, -1) ?: -1
        // The default of -1, and any value up to 0, counts as no icon and throws.
        if (icon > 0) {
            view.findViewById<ImageView>(R.id.mainIcon).setImageResource(icon)
        } else {
            throw RuntimeException("Can't create completion activity. Icon is not set")
        }

        // A missing large title or message becomes empty text; their views stay as they are in the
        // layout.
        val mainTitle: String = arguments?.getString(VIEW_LARGE_TITLE_EXTRA) ?: ""
        view.findViewById<TextView>(R.id.largeTitle).text = mainTitle

        val operationTitle = arguments?.getString(VIEW_MESSAGE_EXTRA) ?: ""
        view.findViewById<TextView>(R.id.subTitle).text = operationTitle

        val titleText: String? = arguments?.getString(VIEW_COMMENT_EXTRA)
        var commentView = view.findViewById<TextView>(R.id.comment)
        commentView.text = titleText ?: ""

        // Unlike the texts above, the comment view is hidden when its extra is absent; an empty
        // string still shows it.
        if (titleText == null) {
            commentView.visibility = View.GONE
        } else {
            commentView.visibility = View.VISIBLE
        }

        // The same variable is reused for the privacy link, whose string resource is parsed as
        // HTML in legacy mode.
        commentView = view.findViewById<TextView>(R.id.privacy_app_link)
        commentView.text = HtmlCompat.fromHtml(getString(R.string.privacy_app_link), HtmlCompat.FROM_HTML_MODE_LEGACY)


        ////////////////////////////////////////////////
        // ADS: initialisation
        ////////////////////////////////////////////////
        val adBannerView = view.findViewById<FrameLayout>(R.id.bannerContainer)
        val adProgressBar = view.findViewById<ProgressBar>(R.id.adLoadingBar)

        // Both requests share this view's placementUUID, adProgressBar and the completion
        // placement. The old design uses the small layout with a call-to-action button and no
        // media container, and the new one uses a media placeholder and no call-to-action; each
        // passes -1 where the other passes an id.
        fun showRegularNative(nativeContainer: FrameLayout) {
            if (!useNewDesign) {
                adViewModel.intents.trySend(
                    AdViewModel.AdIntent.ShowRegularNative(
                        placementUUID = placementUUID,
                        nativeAdLayout = nativeContainer,
                        nativeLoadingProgressView = adProgressBar,
                        customAdView = R.layout.small_native_ad_layout,
                        titleTextView = R.id.ad_title,
                        bodyTextView = R.id.ad_body,
                        iconImageView = R.id.ad_app_icon,
                        mediaViewContainer = -1,
                        ctaButton = R.id.ad_call_to_action,
                        optionsView = R.id.options_view,
                        advertiserTextView = R.id.ad_store,
                        placement = "completion"
                    )
                ).isSuccess
            } else {
                adViewModel.intents.trySend(
                    AdViewModel.AdIntent.ShowRegularNative(
                        placementUUID = placementUUID,
                        nativeAdLayout = nativeContainer,
                        nativeLoadingProgressView = adProgressBar,
                        customAdView = R.layout.completion_ad_content,
                        titleTextView = R.id.ad_title,
                        bodyTextView = R.id.ad_body,
                        iconImageView = R.id.ad_app_icon,
                        mediaViewContainer = R.id.native_media_placeholder,
                        ctaButton = -1,
                        optionsView = R.id.options_view,
                        advertiserTextView = R.id.ad_store,
                        placement = "completion"
                    )
                ).isSuccess
            }
        }

        // canShowNative starts as false, and distinctUntilChanged comes after flowWithLifecycle,
        // so the StateFlow value replayed when the view restarts is filtered out; each change to
        // true requests the ad once, and only while the view is at least STARTED.
        getCanShowNative()
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach {
                Timber.tag("AdsModule").d("CompletionFragment: onEach: canShowNative: $it")
                // Only a true value shows the native; false does nothing and removes no ad already
                // shown.
                if (it) {
                    showRegularNative(
                        nativeContainer = adBannerView
                    )
                }

            }.catch { throwable ->
                Timber.tag("AdsModule").d(
                    "CompletionFragment: catch: canShowNative: $throwable"
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Must be assigned before ReserveNative below, which unwraps it with !!; when onDismissed
        // is called on it, canShowNative turns true and the collector above sends
        // ShowRegularNative.
        adListener = object : NativeAd.NativeAdListener {
            override fun onDismissed() {
                canShowNative.value = true
            }
        }

        val hostActivity = activity

        // Reserving needs a host activity, passed as a WeakReference; with no activity nothing is
        // reserved or requested, and since the listener is handed over nowhere else, canShowNative
        // stays false.
        hostActivity?.let {
            Timber.tag("AdsModule").i("CompletionFragment: reserveNative: $placementUUID")

            adViewModel.intents.trySend(
                AdViewModel.AdIntent.ReserveNative(
                    activityRef = WeakReference(it),
                    placementUUID = placementUUID,
                    canShow = adListener!!
                )
            ).isSuccess

            // Sent after ReserveNative on the same channel, so the query follows the reservation
            // for this placementUUID.
            adViewModel.intents.trySend(
                AdViewModel.AdIntent.CanShowRegularNative(
                    placementUUID = placementUUID
                )
            ).isSuccess
        }

        ////////////////////////////////////////////////
        // ADS: initialisation end
        ////////////////////////////////////////////////

        if(!useNewDesign) {
            // The selected-files block is wired only in the old design and only when
            // VIEW_OBSERVE_EXTRA is true.
            val needObserve = arguments?.getBoolean(VIEW_OBSERVE_EXTRA, false) ?: false
            if (needObserve) {
                // FileSizeViewModel comes from the activity's ViewModelProvider, so it is shared
                // within the activity; each files value reaches showSelectedFiles through the
                // EventObserver callback.
                val fileSizeViewModel = ViewModelProvider(requireActivity()).get(FileSizeViewModel::class.java)
                fileSizeViewModel.files.observe(viewLifecycleOwner, EventObserver(EventObserver.EventCallback<ArrayList<String>> { files -> showSelectedFiles(view, fileSizeViewModel, files) }))
                view.findViewById<View>(R.id.viewFiles).setOnClickListener { onViewFilesClick(it) }
            }
        }

        //Favourite Tools Module
        if (!useNewDesign) {
            // Both designs build the same favourite tools list from FavouriteToolsFactory and
            // differ only in which adapter shows it.
            val favouriteToolsAdapter = FavouriteToolsAdapter()
            val favouriteTools = FavouriteToolsFactory.createFavouriteTools(context, parentFragmentManager,true, this)

            favouriteToolsAdapter.addItems(favouriteTools)
            val favouriteToolsList = view.findViewById<RecyclerView>(R.id.completionFavouriteToolsList)
            favouriteToolsList.layoutManager = LinearLayoutManager(activity)
            favouriteToolsList.adapter = (favouriteToolsAdapter)
        } else {
            val compactToolsAdapter = CompactToolsAdapter()
            val favouriteTools = FavouriteToolsFactory.createFavouriteTools(context, parentFragmentManager,true, this)

            compactToolsAdapter.addItems(favouriteTools)
            val favouriteToolsList = view.findViewById<RecyclerView>(R.id.completionFavouriteToolsList)
            favouriteToolsList.layoutManager = LinearLayoutManager(activity)
            favouriteToolsList.adapter = (compactToolsAdapter)
        }
    }

    /**
     * Exposes the mutable flag as a read-only StateFlow for the collector in onViewCreated.
     */
    private fun getCanShowNative(): StateFlow<Boolean> {
        return canShowNative
    }

    /**
     * View content is filled only while isAdded, because getString needs a host. A null single
     * tool or a type without a case hides the header. An empty list is hidden in the old design,
     * and a non-empty one is shown only there. EmptyState and StartFirstTool change nothing.
     */
    private fun renderCardToolState(state: CardToolsViewModel.CardToolState) {
        when (state) {
            is CardToolsViewModel.CardToolState.CardToolHeader -> {
                val cardTool = state.tool
                if (cardTool == null) {
                    headerCardToolView.visibility = View.GONE
                } else if (isAdded) {
                    headerCardToolView.visibility = View.VISIBLE
                    headerCardToolTitle.text = getString(cardTool.text)
                    headerCardToolBtn.text = getString(cardTool.buttonText)
                    if (!useNewDesign) {
                        headerCardToolDescription.text = getString(cardTool.description)
                    }
                    // Each known type gets its own click handler and icon, and the handlers match
                    // the corresponding branches of itemCheckBtnClick.
                    when (cardTool.type) {
                        CardToolModels.CardToolType.THREATS_CHECK -> {
                            headerCardToolBtn.setOnClickListener(::onThreatsCheckClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_threats_small)
                        }
                        CardToolModels.CardToolType.JUNK_CLEANER -> {
                            headerCardToolBtn.setOnClickListener(::onTallaLiaClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_junks_small)
                        }
                        CardToolModels.CardToolType.BATTERY_SAVER -> {
                            headerCardToolBtn.setOnClickListener(::onBatterySaverClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_battery_saver)
                        }
                        CardToolModels.CardToolType.CPU_COOLER -> {
                            headerCardToolBtn.setOnClickListener(::onTallaRixClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_cpu_cooler)
                        }
                        CardToolModels.CardToolType.SUSPICIOUS_CHECK -> {
                            headerCardToolBtn.setOnClickListener(::onSuspiciousCheckClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_suspicious_small)
                        }
                        CardToolModels.CardToolType.DUPLICATED_PHOTOS -> {
                            headerCardToolBtn.setOnClickListener(::onDuplicatedPhotosClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_duplicate_photos)
                        }
                        CardToolModels.CardToolType.LARGE_FILES -> {
                            headerCardToolBtn.setOnClickListener(::onLargeFilesClick)
                            headerCardToolIcon.setImageResource(R.drawable.ic_large_files)
                        }
                        else -> {
                            headerCardToolView.visibility = View.GONE
                        }
                    }
                }
            }

            is CardToolsViewModel.CardToolState.CardToolStateList -> {
                val cardTools = state.tools
                if (cardTools.isEmpty()) {
                    if (!useNewDesign) {
                        cardToolListTitle.visibility = View.GONE
                        cardToolList.visibility = View.GONE
                    }
                } else if (isAdded && !useNewDesign) {
                    // Inserts the tool count into the string, uppercases it with the default
                    // locale and parses the result as HTML; for example, 3 tools puts 3 into
                    // completion_tools_to_check.
                    val title =
                        getString(R.string.completion_tools_to_check, cardTools.size).uppercase(
                            Locale.getDefault()
                        )
                    cardToolListTitle.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    // The adapter gets the new list before the title and list become visible.
                    cardToolAdapter.setItems(cardTools)
                    cardToolListTitle.visibility = View.VISIBLE
                    cardToolList.visibility = View.VISIBLE
                }
            }

            is CardToolsViewModel.CardToolState.EmptyState -> {}
            is CardToolsViewModel.CardToolState.StartFirstTool -> {}
        }
    }

    private fun onSuspiciousCheckClick(view: View) {
        // fragmentManager is null when the fragment is not attached, and then nothing happens.
        val manager = fragmentManager
        if (manager == null) return
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry before the tool
        // fragment replaces the current one.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        CleaningFragment.replaceFragmentSimple(manager, SuspiciousAppsManagerFragment())
    }

    private fun onDuplicatedPhotosClick(view: View) {
        val manager = fragmentManager
        if (manager == null) return
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        CleaningFragment.replaceFragmentSimple(manager, DuplicatedPhotosFragment())
    }

    private fun onLargeFilesClick(view: View) {
        // Asks for storage permission first; on grant it clears the back stack and opens
        // LargeFilesFragment, and on denial it shows a short toast if the fragment is still added.
        permissionRequester.addGroup().requestPermissions { hasPermission ->
            if (hasPermission) {
                val manager = fragmentManager
                // fragmentManager is read inside the callback, when the result arrives, and a null
                // value ends the callback without navigating.
                if (manager == null) return@requestPermissions
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, LargeFilesFragment())
            } else {
                if (isAdded) Toast.makeText(
                    activity,
                    "Permission is required to run the tool.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onThreatsCheckClick(view: View) {
        val manager = fragmentManager
        if (manager == null) return
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        CleaningFragment.replaceFragmentSimple(manager, ThreatsAppManagerFragment())
    }

    private fun onTallaLiaClick(view: View) {
        // Same permission flow as onLargeFilesClick, but it opens TallaLiaFragment2.
        permissionRequester.addGroup().requestPermissions { hasPermission ->
            if (hasPermission) {
                val manager = fragmentManager
                if (manager == null) return@requestPermissions
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, TallaLiaFragment2())
            } else {
                if (isAdded) Toast.makeText(
                    activity,
                    "Permission is required to run the tool.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onBatterySaverClick(view: View) {
        val manager = fragmentManager
        if (manager == null) return
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        CleaningFragment.replaceFragmentSimple(manager, BatterySaverFragment())
    }

    private fun onTallaRixClick(view: View) {
        val manager = fragmentManager
        if (manager == null) return
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        CleaningFragment.replaceFragmentSimple(manager, TallaRixFragment())
    }

    /**
     * Uses the same mapping as the header buttons in renderCardToolState, keyed by the clicked
     * row's type; types without a case do nothing.
     */
    private fun itemCheckBtnClick(cardTool: CardToolData) {
        when (cardTool.type) {
            CardToolModels.CardToolType.THREATS_CHECK -> {
                val manager = fragmentManager ?: return
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, ThreatsAppManagerFragment())
            }
            CardToolModels.CardToolType.JUNK_CLEANER -> {
                // JUNK_CLEANER and LARGE_FILES need storage permission before navigating, as in
                // onTallaLiaClick and onLargeFilesClick.
                permissionRequester.addGroup().requestPermissions { hasPermission ->
                    if (hasPermission) {
                        val manager = fragmentManager
                        if (manager == null) return@requestPermissions
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        CleaningFragment.replaceFragmentSimple(manager, TallaLiaFragment2())
                    } else {
                        if (isAdded) Toast.makeText(
                            activity,
                            "Permission is required to run the tool.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            CardToolModels.CardToolType.BATTERY_SAVER -> {
                val manager = fragmentManager ?: return
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, BatterySaverFragment())
            }
            CardToolModels.CardToolType.CPU_COOLER -> {
                val manager = fragmentManager ?: return
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, TallaRixFragment())
            }
            CardToolModels.CardToolType.SUSPICIOUS_CHECK -> {
                val manager = fragmentManager ?: return
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, SuspiciousAppsManagerFragment())
            }
            CardToolModels.CardToolType.DUPLICATED_PHOTOS -> {
                val manager = fragmentManager ?: return
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(manager, DuplicatedPhotosFragment())
            }
            CardToolModels.CardToolType.LARGE_FILES -> {
                permissionRequester.addGroup().requestPermissions { hasPermission ->
                    if (hasPermission) {
                        val manager = fragmentManager
                        if (manager == null) return@requestPermissions
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        CleaningFragment.replaceFragmentSimple(manager, LargeFilesFragment())
                    } else {
                        if (isAdded) Toast.makeText(
                            activity,
                            "Permission is required to run the tool.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            else -> {}
        }
    }

    private fun refreshQuickBoostVisibility() {
        // Runs from the delayed post in onResume; this check covers a fragment that was removed or
        // hidden during the 600 ms delay.
        if (!isAdded || !isVisible) return

        if (AppHelper.isServiceRunning(Application.getAppContext(), BoostWallpaper::class.java)) {
            // quickBoostButton is unwrapped with !!, so this needs onViewCreated to have found the
            // button.
            quickBoostButton!!.visibility = View.GONE
        } else {
            quickBoostButton!!.visibility = View.VISIBLE
        }
    }

    private fun onQuickBoostClick(view: View) {
        val activity = activity ?: return
        // Nothing is started for a destroyed or finishing host.
        if (activity.isDestroyed || activity.isFinishing) return

        val packageManager = activity.packageManager
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        // Asks the system live wallpaper chooser to preview BoostWallpaper directly through
        // EXTRA_LIVE_WALLPAPER_COMPONENT.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, BoostWallpaper::class.java))
        // When no activity resolves the intent, nothing happens and no event is tracked; if
        // startActivity throws, the failure is logged and tracked as a separate event.
        if (intent.resolveActivity(packageManager) != null) {
            try {
                Timber.tag("CompletionFragment").i("QuickBoostSupport")
                startActivity(intent)
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Completion fragment: LWS start", null, false)
            } catch (e: Exception) {
                Timber.tag("CompletionFragment").i("QuickBoostNoSupport")
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Completion fragment: LWS start fail", null, false)
            }
        }
    }

    private fun onBackClick(view: View) {
        navigateBack()
    }

    private fun onTitleIconClick(view: View) {
        // Opens HelpFragment on the parent manager without popping the back stack, unlike the tool
        // buttons.
        CleaningFragment.replaceFragmentSimple(parentFragmentManager, HelpFragment())
    }

    private fun showSelectedFiles(view: View, fileSizeViewModel: FileSizeViewModel, files: ArrayList<String>?) {
        // mediaPaths is updated before the empty check, so onViewFilesClick always sees the latest
        // value, including null or empty.
        mediaPaths = files
        if (files == null || files.isEmpty()) {
            view.findViewById<View>(R.id.mediaFilesContainer).visibility = View.GONE
            return
        }

        view.findViewById<View>(R.id.mediaFilesContainer).visibility = View.VISIBLE

        // Formats the ARGB color int as hex and drops the first two digits, the alpha byte,
        // leaving RRGGBB for the font tag; for example, 0xFF29B6F6 prints as ff29b6f6 and becomes
        // 29b6f6.
        val textColor = String.format("%x", resources.getColor(R.color.light_blue_1)).substring(2)
        // The file count is wrapped in a colored font tag and inserted into the media_file string;
        // for example, 5 files gives <font color="#29b6f6">5</font>.
        view.findViewById<TextView>(R.id.foundMediaFiles).setText(
            Html.fromHtml(
                getString(
                    R.string.media_file,
                    String.format(Locale.US, "<font color=\"#%s\">%d</font>", textColor, files.size)
                )
            ), TextView.BufferType.SPANNABLE
        )
        // The size comes from FileSizeViewModel.totalSize, not from the list, and is lowercased
        // with the default locale.
        view.findViewById<TextView>(R.id.mediaFilesSize).text =
            AppHelper.formatFileSize(fileSizeViewModel.totalSize).toString().lowercase(Locale.getDefault())

        val images = arrayOf(
            view.findViewById<ImageView>(R.id.mediaImage1),
            view.findViewById<ImageView>(R.id.mediaImage2),
            view.findViewById<ImageView>(R.id.mediaImage3),
            view.findViewById<ImageView>(R.id.mediaImage4),
            view.findViewById<ImageView>(R.id.mediaImage5),
            view.findViewById<ImageView>(R.id.mediaImage6),
            view.findViewById<ImageView>(R.id.mediaImage7),
            view.findViewById<ImageView>(R.id.mediaImage8)
        )

        // The spacer is shown from the fifth file on; for example, 5 files show it and 4 do not,
        // and nothing here hides it again.
        if (files.size > 4) {
            view.findViewById<View>(R.id.space).visibility = View.VISIBLE
        }

        // Files 0 to 6 fill the first seven previews and become visible. File 7 is loaded into the
        // eighth preview, with imageSpace3 shown. With more than eight files it is also blurred
        // and gets a count, e.g. 12 files gives "+4". At index 8 the method returns, so later
        // files are never loaded.
        for (i in files.indices) {
            // Each preview is decoded at 300 × 300 and center-cropped before its corners are rounded.
            val requestCreator = Picasso.get().load(File(files[i])).resize(300, 300).centerCrop().transform(RoundedCornersTransformation(8, 8))
            if (i < 7) {
                images[i].visibility = View.VISIBLE
            } else {
                // only eight previews exist; the last one shows the remaining count
                if (i != 7) return
                view.findViewById<View>(R.id.imageSpace3).visibility = View.VISIBLE
                if (files.size > 8) {
                    // Added after the rounded corners, so Picasso applies the blur, with radius 5,
                    // after the corners are rounded.
                    requestCreator.transform(BlurTransformation(context, 5))
                    view.findViewById<TextView>(R.id.duplicatedFilesCount).apply {
                        visibility = View.VISIBLE
                        text = String.format(Locale.US, "+%d", files.size - 8)
                    }
                }
            }

            // Starts the asynchronous load into the preview only now, after any blur has been
            // added to the request.
            requestCreator.into(images[i])
        }
    }

    private fun onViewFilesClick(view: View) {
        // Nothing opens until showSelectedFiles has stored a non-empty list.
        if (mediaPaths == null || mediaPaths!!.isEmpty()) return

        val args = Bundle()
        args.putStringArrayList(ElementGroups.elementsKey, mediaPaths)
        // Passes the paths to TallaLiaFragment under ElementGroups.elementsKey on the parent
        // manager, without popping the back stack.
        CleaningFragment.replaceFragmentWithArgs(parentFragmentManager, TallaLiaFragment(), args)
    }

    override fun navigateBack() {
        // POP_BACK pops one entry off this fragment's manager, POP_MAIN defers to
        // BaseNavFragment's navigateBack, and any other mode does nothing.
        when (backBehavior) {
            BackStackMode.POP_BACK -> fragmentManager?.popBackStack()
            BackStackMode.POP_MAIN -> super.navigateBack()
            else -> {}
        }
    }

    /**
     * Argument keys and back-behavior values; BACK_BEHAVIOR_EXTRA takes BACK_TO_MAIN or
     * BACK_TO_PREVIOUS, and only VIEW_TITLE_EXTRA and VIEW_ICON_EXTRA are required.
     */
    companion object {
        const val BACK_BEHAVIOR_EXTRA = "BackAction"
        const val BACK_TO_MAIN = 0
        const val BACK_TO_PREVIOUS = 1
        const val VIEW_TITLE_EXTRA = "ViewTitleExtra"
        const val VIEW_ICON_EXTRA = "ViewIconExtra"
        const val VIEW_LARGE_TITLE_EXTRA = "ViewLargeTitleExtra"
        const val VIEW_MESSAGE_EXTRA = "ViewMessageExtra"
        const val VIEW_COMMENT_EXTRA = "ViewCommentExtra"
        const val VIEW_OBSERVE_EXTRA = "ViewObserveExtra"
    }
}
