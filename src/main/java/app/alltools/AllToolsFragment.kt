/*
 * Shows the tools screen: a fixed list of file tools with their buttons, plus a messenger section
 * filled from a scan result, and a native ad banner. Each tool button asks for permissions through
 * a fresh group from the helper. On grant it logs an analytics event, clears the child back stack
 * and places the tool's fragment in the child fragment manager; on denial it shows a toast if the
 * fragment is still attached. The ad runs through two flows keyed by a per-view UUID. When
 * splashReady turns true, a native ad is reserved with a listener that sets canShowNativeFlow to
 * true when invoked, and that flow then sends ShowRegularNative with the banner views. The UUID is
 * created in onCreateView and disposed in onDestroyView, so every ad intent belongs to one view
 * lifetime.
 */
package app.alltools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdViewModel
import ads.AdViewModel.AdIntent
import ads.core.NativeAd
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.StoragePermissionHelper
import app.analytics.events.ButtonEvent
import app.archives.ArchivesCleanerFragment
import app.lorvirio.LorviRioFragment
import app.largefiles.LargeFilesFragment
import app.synenor.SyneNorFragment
import app.cleanup.WhatsAppCleanerFragment
import app.home.ActionHandler
import app.home.NotificationAction
import app.junk.cleanup.CleanerFragment
import app.manager.AppManagerFragment
import app.screenshots.ScreenshotCleanerFragment
import app.tools2.ToolItem
import app.tools2.ToolItems
import app.tools2.ToolType
import app.tools2.ToolsAdapter
import app.viewmodel.ToolSelectionViewModel
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.fragmentWrapper.CleaningFragment
import com.beltarix.pro.main.toolsScreen.data.MessengerItemData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import ui.documents.DocumentsCleanerFragment
import ui.videos.VideoCleanerFragment
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

class AllToolsFragment : Fragment(), ActionHandler {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while a view
     * exists.
     */
    private var rootView: View? = null

    /**
     * The title, container and list of the messenger section; showMessengerSection and
     * hideMessengerSection always toggle the title and container together.
     */
    private lateinit var messengerCleanerTitle: TextView
    private lateinit var messengerContent: View
    private lateinit var messengerList: RecyclerView

    private lateinit var largeCleanerBtn: View
    private lateinit var appManagerBtn: View
    private lateinit var syneNorBtn: View
    private lateinit var otherVideoCleanerBtn: View
    private lateinit var screenshotCleanerBtn: View
    private lateinit var lorviRioBtn: View
    private lateinit var documentCleanerBtn: View
    private lateinit var archiveCleanerBtn: View
    /**
     * Scoped to the activity, so the same instance is shared with other fragments of that
     * activity.
     */
    private val toolsViewModel by activityViewModels<ToolSelectionViewModel>()
    /**
     * Scoped to this fragment; its state is collected in onViewCreated and drives
     * handleCleanerState.
     */
    private val cleanerViewModel by viewModels<AllToolsVM>()

    /**
     * Replaced in onViewCreated by the adapter bound to messengerList; handleCleanerState adds
     * messenger items to this field, not to the local adapter of the all-tools list.
     */
    private var toolsAdapter: ToolsAdapter = ToolsAdapter()

    private val adViewModel by activityViewModels<AdViewModel>()

    /**
     * Created in onViewCreated and passed as canShow when the ad is reserved; cleared in
     * onDestroyView with the rest of the view state.
     */
    private var adCloseListener: NativeAd.NativeAdListener? = null
    /**
     * Starts false, and in this class only the ad listener writes to it, setting it to true.
     */
    private val canShowNativeFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val canShowNativeState: StateFlow<Boolean>
        get() = canShowNativeFlow

    /**
     * Identifies this screen's ad slot in the Reserve, CanShow, Show and Dispose intents; it is
     * lateinit, so it must not be read before onCreateView.
     */
    private lateinit var placementUUID: UUID
    private lateinit var adBannerFrame: CardView
    private lateinit var bannerLoadingProgress: ProgressBar
    /**
     * Built once when the fragment is constructed; each tool click calls addGroup on it and then
     * requests permissions on the returned group.
     */
    private val adManager = StoragePermissionHelper.create(this@AllToolsFragment)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the first child fragment receives the result. With two children, index 1 never sees
        // it; with none, the default handling runs.
        val fragmentList: List<Fragment> = childFragmentManager.fragments
        if (fragmentList.isNotEmpty()) {
            fragmentList[0].onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_all_tools, container, false)
        // A new UUID for each view. When the view is recreated from the back stack it gets a new
        // placement, and the old one was already disposed in onDestroyView.
        placementUUID = UUID.randomUUID()
        return rootView
    }

    override fun onDestroyView() {
        rootView = null
        adCloseListener = null
        // trySend does not suspend. The dispose request for the current placement is made before
        // super.onDestroyView.
        adViewModel.intents.trySend(AdViewModel.AdIntent.DisposeRegularNative(placementUUID)).isSuccess
        super.onDestroyView()
    }

    /**
     * Notification actions are ignored on this screen.
     */
    override fun handleAction(action: NotificationAction) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        messengerCleanerTitle = view.findViewById(R.id.messengerCleaner)
        // Legacy HTML mode lets markup in the string resource render as styled text.
        messengerCleanerTitle.text =
            HtmlCompat.fromHtml(getString(R.string.messenger_cleaner_title), HtmlCompat.FROM_HTML_MODE_LEGACY)

        val otherToolsTitle: TextView = view.findViewById(R.id.other_tools_title)
        otherToolsTitle.text =
            HtmlCompat.fromHtml(getString(R.string.all_tools_other_tools), HtmlCompat.FROM_HTML_MODE_LEGACY)

        messengerContent = view.findViewById(R.id.clMessengerList)

        messengerList = view.findViewById(R.id.itemsMessengerView)
        messengerList.setHasFixedSize(true)
        messengerList.layoutManager = LinearLayoutManager(messengerList.context)
        // A fresh adapter for each view, so items added for an earlier view do not carry over.
        this.toolsAdapter = ToolsAdapter()
        messengerList.adapter = this.toolsAdapter
        // Adds an 8dp top gap above every item except position 0. It uses system density, e.g.
        // density 2.75 gives (2.75*8).toInt() = 22px and density 1.5 gives 12px.
        messengerList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    val height: Int =
                        (Resources.getSystem().displayMetrics.density * 8).toInt()
                    outRect.top = height
                }
            }
        })

        // A separate adapter for the all-tools list, distinct from the toolsAdapter field; only
        // this one receives setToolActive updates from the observer below.
        val toolsAdapter = ToolsAdapter()
        toolsAdapter.addTools(ToolItems.createTools(context, childFragmentManager, true))

        val recyclerView = view.findViewById<RecyclerView>(R.id.all_tools_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = toolsAdapter

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each state marks
        // one tool active or inactive.
        toolsViewModel.state.observe(viewLifecycleOwner) {
            toolsAdapter.setToolActive(it.tool, it.enabled)
        }

        // Called after the observer above is attached.
        toolsViewModel.enableAll()
        val cleanerStateFlow = cleanerViewModel.state.onEach {
            handleCleanerState(it)
        }
        // The state collector is launched before ScanMessengers is sent, so the scan result has a
        // collector waiting for it.
        cleanerStateFlow.launchIn(viewLifecycleOwner.lifecycleScope)
        // Non-suspending send; the scan result reaches handleCleanerState through the collector
        // launched above.
        cleanerViewModel.intents.trySend(AllToolsVM.Intent.ScanMessengers)

        // Each file tool button gets its own handler. All of them except the app manager go
        // through a permission request first.
        largeCleanerBtn = view.findViewById(R.id.cl_file_tool_large)
        largeCleanerBtn.setOnClickListener { view: View -> onLargeFilesClick(view) }

        appManagerBtn = view.findViewById(R.id.cl_file_tool_apps)
        appManagerBtn.setOnClickListener { view: View -> onAppManagerClick(view) }

        syneNorBtn = view.findViewById(R.id.cl_file_tool_camera)
        syneNorBtn.setOnClickListener { view -> onCameraClick(view) }

        otherVideoCleanerBtn = view.findViewById(R.id.cl_file_tool_video)
        otherVideoCleanerBtn.setOnClickListener { view: View -> onAppsVideoClick(view) }

        screenshotCleanerBtn = view.findViewById(R.id.cl_file_tool_image)
        screenshotCleanerBtn.setOnClickListener { view -> onScreenshotClick(view) }

        lorviRioBtn = view.findViewById(R.id.cl_file_tool_audio)
        lorviRioBtn.setOnClickListener { view -> onAudioClick(view) }

        documentCleanerBtn = view.findViewById(R.id.cl_file_tool_documents)
        documentCleanerBtn.setOnClickListener { view -> onDocumentsClick(view) }

        archiveCleanerBtn = view.findViewById(R.id.cl_file_tool_archive)
        archiveCleanerBtn.setOnClickListener { view -> onArchiveClick(view) }

        adBannerFrame = view.findViewById(R.id.adBanner)
        bannerLoadingProgress = view.findViewById(R.id.loadingView)

        // Collects only while the view lifecycle is at least STARTED. Because distinctUntilChanged
        // is downstream of flowWithLifecycle, and the value only goes from false to true,
        // ShowRegularNative is sent at most once per view, even across stop and restart.
        val canShowFlow = canShowNativeState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShowNative: Boolean ->
                Timber.tag(TAG_ADMOB_ADS).d("AllToolsFragment: onEach: canShowNative: $canShowNative")
                // The banner frame and progress view are handed to the ad view model, together
                // with the layout and view ids it should fill.
                if (canShowNative) {
                    adViewModel.intents.trySend(
                        AdIntent.ShowRegularNative(
                            placementUUID = placementUUID,
                            nativeAdLayout = adBannerFrame,
                            nativeLoadingProgressView = bannerLoadingProgress,
                            customAdView = R.layout.ad_native_dummy,
                            titleTextView = R.id.ad_headline,
                            mediaViewContainer = R.id.ad_media,
                            iconImageView = R.id.ad_app_icon,
                            bodyTextView = R.id.ad_body,
                            advertiserTextView = -1,
                            optionsView = R.id.options_view,
                            ctaButton = R.id.ad_call_to_action,
                            placement = "all_tools_fragment"
                        )
                    ).isSuccess
                }
            }.catch {
                // An upstream error is logged here, and the collection then ends.
                Timber.tag(TAG_ADMOB_ADS).d("MainFragment: catch: CanShowInterstitial: $it")
            }

        canShowFlow.launchIn(viewLifecycleOwner.lifecycleScope)

        // This must be assigned before the splash collection below starts, because that collection
        // reads it with !!.
        adCloseListener =
            NativeAd.NativeAdListener {
                canShowNativeFlow.value = true
            }


        // Uses the fragment lifecycle for STARTED gating but the view lifecycle scope for
        // cancellation. distinctUntilChanged means each change to true triggers one
        // reserve-and-check pass.
        adViewModel.splashReady.flowWithLifecycle(lifecycle).distinctUntilChanged().onEach { ready ->
            Timber.tag(TAG_ADMOB_ADS).i("MainFragment: isAdLibInitialized: onEach: $ready")
            // A false value does nothing; nothing is reserved until splashReady is true.
            if (!ready) return@onEach
            // The activity is read after the delay, because the fragment may have detached during
            // the wait; in that case the pass is skipped.
            delay(500L)
            val context = activity ?: return@onEach
            // The weak reference keeps the ad intent from holding the activity strongly.
            val weakReference = WeakReference<Activity>(context)
            // Reserve a native ad for this placement, then ask whether it can be shown
            adViewModel.intents.trySend(
                AdIntent.ReserveNative(
                    activityRef = weakReference,
                    placementUUID = placementUUID,
                    canShow = adCloseListener!!
                )
            ).isSuccess
            // Sent after ReserveNative for the same UUID, so the check refers to the reservation
            // just made.
            adViewModel.intents.trySend(AdIntent.CanShowRegularNative(placementUUID = placementUUID)).isSuccess

        }.catch {
            Timber.tag(TAG_ADMOB_ADAPTER).d("MainFragment: catch: isAdLibInitialized: $it")
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Logged on every onViewCreated, including when the view is recreated.
        AnalyticsTracker.trackEvent(Application.getAppContext(), "All tools Fragment Screen Opened", null, false)
    }

    /**
     * Idle leaves the view as it is. Empty hides the messenger section. A result rebuilds the
     * messenger items and shows the section only if at least one item was built.
     */
    private fun handleCleanerState(state: AllToolsVM.ScanState) {
        when (state) {
            AllToolsVM.ScanState.Idle -> {}
            AllToolsVM.ScanState.Empty -> hideMessengerSection()
            is AllToolsVM.ScanState.MessengerCleanerResult -> {
                // The result can arrive while the fragment is not added; in that case nothing
                // changes.
                if (!isAdded) return
                // The section is hidden first and shown again only when the loop below yields
                // items.
                hideMessengerSection()

                val context: Context = this.getActivity() ?: return
                val tools: MutableList<ToolItem> = ArrayList()

                // Each Telegram or WhatsApp entry is inserted at index 0, so items end up in
                // reverse scan order; e.g. [WhatsApp, Telegram] becomes [Telegram, WhatsApp].
                // Other types are skipped, and duplicate entries give duplicate items.
                for (mr: MessengerItemData in state.messengers) {
                    if (mr.type == MessengerType.Telegram) {
                        tools.add(
                            0, ToolItem(
                                context,
                                R.drawable.round_cloud_telegram,
                                context.getString(R.string.telegram_cloud_cleaner_title_double),
                                context.getString(R.string.telegram_cloud_cleaner_desc_double),
                                ToolType.NO_TOOLS,
                                false,
                                onTelegramClick(),
                            )
                        )
                    } else if (mr.type == MessengerType.WhatsApp) {
                        tools.add(
                            0, ToolItem(
                                context,
                                R.drawable.round_cloud_whatsapp,
                                context.getString(R.string.whatsapp_cleaner_title_double),
                                context.getString(R.string.whatsapp_cleaner_desc_double),
                                ToolType.NO_TOOLS,
                                false,
                                onWhatsAppClick(),
                            )
                        )
                    }
                }

                // When the result has no Telegram or WhatsApp entries, the section stays hidden.
                if (!tools.isEmpty()) {
                    toolsAdapter.addTools(tools)
                    showMessengerSection()
                }
            }
        }
    }

    /**
     * Returns a new listener for each item. Each click takes a new permission group, and the
     * fragment switch happens only inside the callback when permission is granted.
     */
    private fun onWhatsAppClick(): View.OnClickListener = View.OnClickListener { view ->
        val manager = adManager.addGroup()
        manager.requestPermissions(callback = { allowed ->
            if (allowed) {
                val replaceFragmentInfo: MutableMap<String, String> = HashMap()
                replaceFragmentInfo["Cleaner Whatsapp"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(),
                    "All tool clean messenger group",
                    replaceFragmentInfo,
                    false
                )
                // popBackStack with a null name and the INCLUSIVE flag pops every child back stack
                // entry, so the new tool is not stacked on top of an earlier one.
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.FAVOURITE_TOOLS_WHATS_APP,
                    WhatsAppCleanerFragment()
                )
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same flow as the WhatsApp handler, but with the Telegram event and CleanerFragment.
     */
    private fun onTelegramClick(): View.OnClickListener = View.OnClickListener { view ->
        val manager = adManager.addGroup()
        manager.requestPermissions(callback = { allowed ->
            if (allowed) {
                val replaceFragmentInfo: MutableMap<String, String> = HashMap()
                replaceFragmentInfo["Cleaner Telegram"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(),
                    "All tool clean messenger group",
                    replaceFragmentInfo,
                    false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.FAVOURITE_TOOLS_TELEGRAM,
                    CleanerFragment()
                )
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Hides the title and the list container together.
     */
    private fun hideMessengerSection() {
        messengerCleanerTitle.visibility = View.GONE
        messengerContent.visibility = View.GONE
    }

    /**
     * No storage permission is requested here. On API 26 and above, when usage stats access is
     * missing, the dialog is shown, but the app manager fragment opens either way.
     */
    private fun onAppManagerClick(view: View) {
        val replaceFragmentInfo: MutableMap<String, String> = HashMap()
        replaceFragmentInfo["Cleaner App manager"] = "Clicked"
        AnalyticsTracker.trackEvent(
            Application.getAppContext(), "All tool clean files group",
            replaceFragmentInfo, false
        )
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppHelper.hasUsageStatsPermission(
                context
            )
        ) {
            AppHelper.showUsageAccessDialog(context)
        }
        CleaningFragment.replaceFragmentTracked(
            childFragmentManager,
            ButtonEvent.FAVOURITE_TOOLS_APP_MANAGER,
            AppManagerFragment()
        )
    }

    /**
     * Permission-gated. On grant it uses the tracked replace with the large-files button event.
     */
    private fun onLargeFilesClick(view: View) {
        val manager = adManager.addGroup()
        manager.requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Large Files"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.FAVOURITE_TOOLS_LARGE_FILES,
                    LargeFilesFragment()
                )
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Permission-gated. On grant it opens SyneNorFragment through the simple replace, which takes
     * no button event.
     */
    private fun onCameraClick(view: View) {
        val manager = adManager.addGroup()
        manager.requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Camera video"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, SyneNorFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same pattern as onCameraClick, but opens the video cleaner.
     */
    private fun onAppsVideoClick(view: View) {
        adManager.addGroup().requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Apps video"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, VideoCleanerFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same pattern, but opens the screenshot cleaner.
     */
    private fun onScreenshotClick(view: View) {
        adManager.addGroup().requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Screenshots"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, ScreenshotCleanerFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same pattern, but opens LorviRioFragment after logging the audio entry.
     */
    private fun onAudioClick(view: View) {
        adManager.addGroup().requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Audio"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, LorviRioFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same pattern, but opens the documents cleaner.
     */
    private fun onDocumentsClick(view: View) {
        adManager.addGroup().requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Documents"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, DocumentsCleanerFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same pattern, but opens the archives cleaner.
     */
    private fun onArchiveClick(view: View) {
        adManager.addGroup().requestPermissions(callback = { allowed ->
            if (allowed) {
                val trackInfo: MutableMap<String, String> = HashMap()
                trackInfo["Cleaner Archives"] = "Clicked"
                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "All tool clean files group",
                    trackInfo, false
                )
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, ArchivesCleanerFragment())
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The counterpart of hideMessengerSection; it is called only when at least one messenger item
     * was added.
     */
    private fun showMessengerSection() {
        messengerCleanerTitle.visibility = View.VISIBLE
        messengerContent.visibility = View.VISIBLE
    }

    /**
     * Log tags for the ad flows: TAG_ADMOB_ADS is used by the show and splash collectors, and
     * TAG_ADMOB_ADAPTER by the splash collector's catch.
     */
    companion object {
        private const val TAG_ADMOB_ADS = "AdsModule"
        private const val TAG_ADMOB_ADAPTER = "AdsAdMob"
    }
}
