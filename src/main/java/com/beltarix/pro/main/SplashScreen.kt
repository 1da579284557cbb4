/*
 * Shows the launch screen: on a first run, or the first run of a new version, it first asks the
 * user to accept the terms and privacy policy, and otherwise it starts the splash flow at once.
 * The splash flow starts the title and Lottie animations, asks Firebase Remote Config to refresh,
 * reports ADB and emulator status, then requests ad consent. When consent is reported as required,
 * the ads view model is set up a single time, and three lifecycle-bound flows drive loading,
 * showing and leaving the splash interstitial. Leaving goes through startMainActivity, which turns
 * the launching intent's action into the action passed to ActivityMain.
 */
package com.beltarix.pro.main

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.preference.PreferenceManager
import androidx.work.WorkManager

import analytics.revenue.AdMobViewModel
import analytics.revenue.AdMobViewModel.AdIntent

import ads.ConsentManager

import com.google.android.ump.FormError

import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.LocaleHelper

import app.home.NotificationAction

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ironsource.mediationsdk.IronSource
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.yandex.metrica.AppMetricaDeviceIDListener
import com.yandex.metrica.YandexMetrica

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import pro.userx.UserX

import logging.AppLogger

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SplashScreen : AppCompatActivity() {
    /**
     * Kept in a field so onDestroy can cancel the pulsing title animation.
     */
    private var fadeAnimation: Animation? = null
    private var titleView: TextView? = null
    private var lottieView: LottieAnimationView? = null
    private var contentGroup: Group? = null
    private var agreementGroup: Group? = null
    /**
     * Set only in the agreement branch of onCreate; startMainActivity and the config fetch
     * listener read it to decide whether the startup_tool_action value applies.
     */
    private var isFirstLaunch = false
    /**
     * Assigned in initConsentManager before the consent callback can read it in
     * handleConsentResult.
     */
    private lateinit var googleMobileAdsConsentManager: ConsentManager
    /**
     * Assigned in initViewModel, which is the only caller of initializeAds, so the flows never see
     * it uninitialised.
     */
    private lateinit var adViewModel: AdMobViewModel
    private var agreeButton: Button? = null
    /**
     * Written both by the config fetch listener and by startMainActivity; startMainActivity reads
     * the config again itself before it uses the value.
     */
    private var startupToolAction: String = ""
    private val handler = Handler(Looper.getMainLooper())

    // Guards against setting up the ads view model more than once
    private val isAdsStarted = AtomicBoolean(false)

    /**
     * Fades the title from 0 to 1 alpha over 500 ms after a 60 ms offset, then plays in reverse
     * with no end, so the title pulses until onDestroy clears it.
     */
    private fun startTitleAnimation() {
        fadeAnimation = AlphaAnimation(0.0f, 1.0f)
        titleView = findViewById<TextView>(R.id.title)
        fadeAnimation?.duration = 500
        fadeAnimation?.startOffset = 60
        fadeAnimation?.repeatMode = Animation.REVERSE
        fadeAnimation?.repeatCount = Animation.INFINITE
        titleView?.startAnimation(fadeAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before the theme and layout are set.
        LocaleHelper.getLocalizedContext(this)
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val workManager =
            WorkManager.getInstance(Application.getAppContext())
        // Cancels any pending work queued under this unique name; if none is queued, nothing
        // happens.
        workManager.cancelUniqueWork("cleanerNotFullyOptimized")
        // Dismiss the app's pending notifications
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(32017)
        notificationManager.cancel(32018)
        notificationManager.cancel(32019)
        notificationManager.cancel(32020)
        notificationManager.cancel(32021)
        notificationManager.cancel(32022)
        notificationManager.cancel(32023)
        notificationManager.cancel(32024)

        contentGroup = findViewById<Group>(R.id.contentGroup)
        agreementGroup = findViewById<Group>(R.id.policy_agreement)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val rl = findViewById<ConstraintLayout>(R.id.splash_root)
        // Both first-time modes show the agreement page and wait for the user; every other mode
        // hides that page and starts the splash flow at once.
        when (AppHelper.detectStartMode(this, sharedPref)) {
            AppHelper.StartMode.FIRST_TIME, AppHelper.StartMode.FIRST_TIME_VERSION -> {
                isFirstLaunch = true
                // The plain white background stays until the agree button brings back the splash
                // image.
                rl.setBackgroundColor(Color.WHITE)
                contentGroup?.setVisibility(View.GONE)
                agreementGroup?.setVisibility(View.VISIBLE)
                val textViewBtn = findViewById<TextView>(R.id.policy_title)
                // A flags value of 0 is HtmlCompat's legacy mode.
                textViewBtn.text = HtmlCompat.fromHtml(
                    getString(R.string.policy_title_body_first), 0
                )
                val tv1 = findViewById<TextView>(R.id.text_view_1)
                // The cast needs the string resource to contain markup such as annotation tags; a
                // plain string resource comes back as a String, and the cast would throw.
                val text1 = getText(R.string.text_view_1) as SpannedString
                val sb1 = SpannableString(text1)
                // Each annotation's value picks a link span, and every annotated range, whatever
                // its value, is made bold and underlined. For example, an annotation with value
                // terms_link over characters 10 to 22 gets termsLinkSpan, StyleSpan(BOLD) and
                // UnderlineSpan on 10 to 22. The offsets are read from text1 and applied to sb1, a
                // copy of the same text.
                val arrSpans1 = text1.getSpans(0, text1.length, Annotation::class.java)
                if (arrSpans1 != null && arrSpans1.size > 0) {
                    for (annotation in arrSpans1) {
                        if ("terms_link" == annotation.value) {
                            sb1.setSpan(termsLinkSpan, text1.getSpanStart(annotation), text1.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        if ("privacy_link" == annotation.value) {
                            sb1.setSpan(privacyLinkSpan, text1.getSpanStart(annotation), text1.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        sb1.setSpan(StyleSpan(Typeface.BOLD), text1.getSpanStart(annotation), text1.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb1.setSpan(UnderlineSpan(), text1.getSpanStart(annotation), text1.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                tv1.text = sb1
                // Without LinkMovementMethod, taps on the TextView do not reach its
                // ClickableSpans.
                tv1.movementMethod = LinkMovementMethod.getInstance()
                agreeButton = findViewById<Button>(R.id.btn_agree)
                // Accepting restores the splash look, swaps the groups and stores the version code
                // and the show-description flag. Only then does it start the splash flow, so on a
                // first run remote config, analytics and consent all wait for this tap.
                agreeButton?.setOnClickListener { view ->
                    rl.setBackgroundResource(R.drawable.splash_image);
                    contentGroup?.setVisibility(View.VISIBLE)
                    agreementGroup?.setVisibility(View.GONE)
                    AppHelper.saveAppVersionCode(this, sharedPref)
                    AppHelper.setShowDescNdays(true, sharedPref)

                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(), "Agreement page Start Button", null, false
                    )

                    startSplashFlow()
                }
                val checkbox = findViewById<CheckBox>(R.id.checkbox_1)
                // The button's enabled state follows the checkbox; its state before the first tap
                // comes from the layout.
                checkbox.setOnClickListener { view ->
                    agreeButton?.isEnabled = (view as CheckBox).isChecked
                }

                AnalyticsTracker.trackEvent(
                    Application.getAppContext(), "Agreement page opened", null, false
                )

            }

            else -> {
                rl.setBackgroundResource(R.drawable.splash_image);
                // The navigation bar is hidden only on this direct path, not after the agreement
                // page.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                contentGroup?.setVisibility(View.VISIBLE)
                agreementGroup?.setVisibility(View.GONE)

                startSplashFlow()
            }
        }
    }

    /**
     * Works in three steps on the activity's own intent, so the changes it makes stay on that
     * intent. First a Yandex push payload is turned into an action. Then, on a first launch, the
     * startup_tool_action config value can replace that action. Finally the action is mapped, and
     * it is forwarded only if it maps to a NotificationAction. Example: payload "Battery_Action"
     * becomes "battery_action", which sets NOTIFICATION_ACTION_BATTERY, which maps to
     * OPEN_BATTERY_SAVER, so ActivityMain receives the battery action.
     */
    private fun startMainActivity() {
        var intent = getIntent()

        if (intent != null) {

            if (ACTION_YANDEX_PUSH_OPEN == intent.getAction()) {
                val payload = intent.getStringExtra(EXTRA_YANDEX_PAYLOAD)

                if (!TextUtils.isEmpty(payload)) {
                    // Locale.ROOT keeps case mapping the same on every device locale, so payload
                    // matching does not change with the user's language.
                    val lowerCase = payload!!.lowercase(Locale.ROOT)
                    when (lowerCase) {
                        "suspicious_action" -> intent.setAction(NOTIFICATION_ACTION_CHECK_SUSPICIOUS_APPS)
                        "battery_action" -> intent.setAction(NOTIFICATION_ACTION_BATTERY)
                        "cpu_action" -> intent.setAction(NOTIFICATION_ACTION_CPU_COOLER)
                        "junk_action" -> intent.setAction(NOTIFICATION_ACTION_JUNK_CLEANER)
                        "threats_action" -> intent.setAction(NOTIFICATION_ACTION_THREATS_CHECK)
                        "large_files_action" -> intent.setAction(NOTIFICATION_ACTION_LARGE)
                        "duplicated_photo_action" -> intent.setAction(NOTIFICATION_ACTION_PHOTO)
                        else -> {}
                    }
                    // An unknown payload leaves the push-open action in place; no case below
                    // matches it, so ActivityMain starts without an action.
                    AppLogger.tag("YMetric").debug("startMainActivity: payload -> %s", lowerCase)
                }
            }

            if (this.isFirstLaunch) {
                // Reads whatever config is active now, which may still be the XML defaults if the
                // fetch started in startSplashFlow has not finished. A value other than the six
                // listed, including an empty one, leaves the current action unchanged.
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                this.startupToolAction = remoteConfig.getString("startup_tool_action")
                when (startupToolAction) {
                    "action.junk" -> intent.setAction(
                        NOTIFICATION_ACTION_JUNK_CLEANER
                    )

                    "action.threats" -> intent.setAction(
                        NOTIFICATION_ACTION_THREATS_CHECK
                    )

                    "action.battery" -> intent.setAction(
                        NOTIFICATION_ACTION_BATTERY
                    )

                    "action.temperature" -> intent.setAction(
                        NOTIFICATION_ACTION_CPU_COOLER
                    )

                    "action.large" -> intent.setAction(
                        NOTIFICATION_ACTION_LARGE
                    )

                    "action.photo" -> intent.setAction(
                        NOTIFICATION_ACTION_PHOTO
                    )
                }
            }
        }

        val mainIntent = Intent(this, ActivityMain::class.java)
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // Shortcut actions are first rewritten to their plain counterparts and a shortcut event is
        // reported. Example: CPU_COOLER_SHORTCUT becomes CPU_COOLER, reports "Shortcut monitor
        // temp" and maps to OPEN_CPU_COOLER, so ActivityMain receives the plain CPU cooler action.
        if (intent != null && intent.getAction() != null) {
            val action = intent.getAction()
            var notificationAction: NotificationAction? = null
            if (action != null) {
                when (action) {
                    NOTIFICATION_ACTION_PHOTO -> notificationAction = NotificationAction.OPEN_DUPLICATED_PHOTOS
                    NOTIFICATION_ACTION_LARGE -> notificationAction = NotificationAction.OPEN_LARGE_FILES

                    NOTIFICATION_ACTION_BATTERY_SHORTCUT -> {
                        intent.action = NOTIFICATION_ACTION_BATTERY
                        AnalyticsTracker.reportEvent(
                            Application.getAppContext(),
                            "Shortcut battery detail",
                            null,
                            false
                        )
                        notificationAction = NotificationAction.OPEN_BATTERY_SAVER
                    }

                    NOTIFICATION_ACTION_THREATS_CHECK -> notificationAction = NotificationAction.OPEN_THREATS_CHECK
                    NOTIFICATION_ACTION_MIDDLE_SCREEN -> notificationAction = NotificationAction.OPEN_MIDDLE_SCREEN

                    NOTIFICATION_ACTION_JUNK_CLEANER_SHORTCUT -> {
                        notificationAction = NotificationAction.OPEN_JUNK_CLEANER
                        intent.action = NOTIFICATION_ACTION_JUNK_CLEANER
                        AnalyticsTracker.reportEvent(
                            Application.getAppContext(),
                            "Shortcut junk clean",
                            null,
                            false
                        )
                    }

                    NOTIFICATION_ACTION_SETTINGS -> notificationAction = NotificationAction.OPEN_SETTINGS

                    NOTIFICATION_ACTION_THREATS_CHECK_SHORTCUT -> {
                        intent.action = NOTIFICATION_ACTION_THREATS_CHECK
                        AnalyticsTracker.reportEvent(
                            Application.getAppContext(),
                            "Shortcut threats check",
                            null,
                            false
                        )
                        notificationAction = NotificationAction.OPEN_THREATS_CHECK
                    }

                    // Only reports the event; notificationAction stays null, so this action is not
                    // forwarded.
                    NOTIFICATION_JUNK_CLEANER_NOT_FULLY_OPT -> AnalyticsTracker.reportEvent(
                        Application.getAppContext(),
                        "Opened from Not fully optimized",
                        null,
                        false
                    )

                    NOTIFICATION_ACTION_BATTERY -> notificationAction = NotificationAction.OPEN_BATTERY_SAVER
                    NOTIFICATION_ACTION_JUNK_CLEANER -> notificationAction = NotificationAction.OPEN_JUNK_CLEANER

                    NOTIFICATION_ACTION_CPU_COOLER_SHORTCUT -> {
                        intent.action = NOTIFICATION_ACTION_CPU_COOLER
                        AnalyticsTracker.reportEvent(
                            Application.getAppContext(),
                            "Shortcut monitor temp",
                            null,
                            false
                        )
                        notificationAction = NotificationAction.OPEN_CPU_COOLER
                    }

                    NOTIFICATION_ACTION_NOTIFICATION_CLEANER -> notificationAction = NotificationAction.OPEN_NOTIFICATION_CLEANER
                    NOTIFICATION_ACTION_CHECK_SUSPICIOUS_APPS -> notificationAction = NotificationAction.OPEN_SUSPICIOUS_CHECK
                    NOTIFICATION_ACTION_CPU_COOLER -> notificationAction = NotificationAction.OPEN_CPU_COOLER
                    NOTIFICATION_ACTION_CLIPBOARD -> notificationAction = NotificationAction.OPEN_CLIPBOARD_MANAGER
                }
            }
            // The mapped value serves only as a gate; what is forwarded is the possibly rewritten
            // intent.action.
            if (notificationAction != null) {
                mainIntent.action = intent.action
            }
        }

        // Callers call finish() right after this, so the splash screen does not stay on the back
        // stack.
        startActivity(mainIntent)
    }

    /**
     * Opens the privacy page through a VIEW intent. updateDrawState turns off the span's own
     * underline, so the underline seen comes from the UnderlineSpan added in onCreate.
     */
    private val privacyLinkSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(
                Intent(
                    "android.intent.action.VIEW", Uri.parse(PRIVACY_URL)
                )
            )
            widget.invalidate()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as privacyLinkSpan, but opens the terms page.
     */
    private val termsLinkSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(
                Intent(
                    "android.intent.action.VIEW", Uri.parse(TERMS_URL)
                )
            )
            widget.invalidate()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Cancels the animations and detaches the Lottie listeners before super.onDestroy. lottieView
     * is set to null whether or not it was set.
     */
    override fun onDestroy() {
        if (fadeAnimation != null) {
            fadeAnimation?.cancel()
            fadeAnimation = null
        }
        if (titleView != null) {
            titleView?.clearAnimation()
            titleView = null
        }
        if (lottieView != null) {
            lottieView?.cancelAnimation()
            lottieView?.removeAllAnimatorListeners()
            lottieView?.removeAllLottieOnCompositionLoadedListener()
        }
        lottieView = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // IronSource is told about pause and resume so its state follows this activity's
        // lifecycle.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    // Back navigation is disabled on the splash screen
    override fun onBackPressed() {
    }

    /**
     * Checks isConsentRequired twice: once right after requesting the update, in case the flag is
     * already true, and again in the callback. If both checks pass, the isAdsStarted guard makes
     * the second initViewModel call return at once.
     */
    private fun initConsentManager() {
        val appContext = Application.getAppContext()
        googleMobileAdsConsentManager = ConsentManager.getInstance(appContext)
        googleMobileAdsConsentManager.requestConsentUpdate(this) { error: FormError? ->
            handleConsentResult(
                error
            )
        }
        if (googleMobileAdsConsentManager.isConsentRequired) {
            initViewModel()
        }
    }

    /**
     * A form error is only logged with its code and message; the consent check below runs the same
     * way with or without an error.
     */
    private fun handleConsentResult(error: FormError?) {
        if (error != null) {
            Log.w("AppOpenAd", String.format("%s: %s", error.errorCode, error.message))
        }
        if (googleMobileAdsConsentManager.isConsentRequired) {
            initViewModel()
        }
    }

    /**
     * getAndSet returns the previous value, so only the first caller sees false and goes on. For
     * example, the direct check in initConsentManager sets it up, and the later consent callback
     * returns.
     */
    private fun initViewModel() {
        if (isAdsStarted.getAndSet(true))
            return
        // Scoped to this activity through ViewModelProvider(this), so a configuration change gets
        // back the same view model instance.
        adViewModel = ViewModelProvider(
            this
        ).get(AdMobViewModel::class.java)
        initializeAds(true)
    }

    /**
     * Collects three view model flows with flowWithLifecycle, which collects only while the
     * activity is at least STARTED, inside lifecycle.coroutineScope, which is cancelled on
     * destroy. distinctUntilChanged stops a repeated equal value from sending the same intent
     * twice. adLibReady triggers the load and the check, splashShown triggers showing the
     * interstitial, and splashReady triggers leaving.
     */
    private fun initializeAds(
        initialized: Boolean
    ) {

        adViewModel.adLibReady.flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { isInitialized ->
                AppLogger.tag("AdsAdMob").debug("SplashScreen: isAdLibInitialized: onEach: $isInitialized")
                if (isInitialized) {
                    // The activity is passed in a WeakReference, so the view model's pending load
                    // does not keep a destroyed activity in memory.
                    adViewModel.intents.trySend(AdIntent.LoadSplashInterstitial(WeakReference(this)))
                    val remoteConfig =
                        FirebaseRemoteConfig.getInstance()
                    val intent = getIntent()
                    // When show_splash_inter_after_ypush is false and the launch came from a
                    // Yandex push open, the interstitial check is skipped and the user goes
                    // straight to the main screen. In every other case the notification flag is
                    // stored and CheckSplash is sent.
                    val showSecondSplashAfterYPush = remoteConfig.getBoolean("show_splash_inter_after_ypush")
                    if (!showSecondSplashAfterYPush && intent != null && ACTION_YANDEX_PUSH_OPEN == intent.getAction()) {
                        startMainActivity()
                        finish()
                    } else {
                        AppHelper.setRunningFromPush(Application.getAppContext(), isFromNotification())
                        adViewModel.intents.trySend(AdIntent.CheckSplash)
                    }
                }
            }
            .catch { e ->
                AppLogger.tag("AdsAdMob").error("SplashScreen: catch: isAdLibInitialized: $e")
            }
            .launchIn(lifecycle.coroutineScope)

        adViewModel.splashShown
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { isShown ->
                if (isShown)
                    adViewModel.intents.trySend(AdIntent.ShowSplashInterstitial("on_start"))
            }
            .catch { e ->
                AppLogger.tag("AdsAdMob").error("SplashScreen: catch: GoToNext: $e")
            }
            .launchIn(lifecycle.coroutineScope)

        // Sends ResetSplash before navigating, then finishes; a false value does nothing.
        adViewModel.splashReady
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { isSplashReady ->
                if (isSplashReady) {
                    adViewModel.intents.trySend(AdIntent.ResetSplash)
                    startMainActivity()
                    finish()
                }
            }
            .catch { e ->
                AppLogger.tag("AdsAdMob").error("SplashScreen: catch: GoToNext: $e")
            }
            .launchIn(lifecycle.coroutineScope)

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // UserX starts only when this remote config flag is true, so it depends on the config that
        // is active when the ads path runs.
        if (remoteConfig.getBoolean("user_x_in_app_enabled")) {
            UserX.init("YOUR_USERX_API_KEY")
            AnalyticsTracker.reportEvent(
                Application.getAppContext(), "UserX initialized", null, false
            )
            // The setting defaults to 0 when it is absent; only a value of 1 adds the isAdb event,
            // with the current epoch milliseconds as text.
            if (Settings.Global.getInt(
                    contentResolver, Settings.Global.ADB_ENABLED, 0
                ) == 1
            ) {
                UserX.addEvent("isAdb", "Time", System.currentTimeMillis().toString())
            }

            // The UserX user id is set only when AppMetrica returns a non-null device id; errors
            // are ignored.
            YandexMetrica.requestAppMetricaDeviceID(object : AppMetricaDeviceIDListener {
                override fun onLoaded(deviceId: String?) {
                    if (deviceId != null) {
                        UserX.setUserId(deviceId)
                    }
                }

                override fun onError(reason: AppMetricaDeviceIDListener.Reason) {}
            })
        }
    }

    /**
     * Returns true only for the twelve listed actions. Settings, middle screen, clipboard,
     * not-fully-optimized and the raw push-open action all give false. The result is stored
     * through AppHelper.setRunningFromPush before CheckSplash is sent.
     */
    private fun isFromNotification(): Boolean {
        var result = false
        val intent = getIntent()
        if (intent != null && intent.action != null) {
            val action = intent.action
            if (NOTIFICATION_ACTION_JUNK_CLEANER == action || NOTIFICATION_ACTION_PHOTO == action || NOTIFICATION_ACTION_LARGE == action || NOTIFICATION_ACTION_BATTERY == action || NOTIFICATION_ACTION_THREATS_CHECK == action || NOTIFICATION_ACTION_JUNK_CLEANER_SHORTCUT == action || NOTIFICATION_ACTION_THREATS_CHECK_SHORTCUT == action || NOTIFICATION_ACTION_BATTERY_SHORTCUT == action || NOTIFICATION_ACTION_CPU_COOLER_SHORTCUT == action || NOTIFICATION_ACTION_NOTIFICATION_CLEANER == action || NOTIFICATION_ACTION_CHECK_SUSPICIOUS_APPS == action || NOTIFICATION_ACTION_CPU_COOLER == action) {
                result = true
            }
        }
        AppLogger.tag("SplashActivity").debug("isFromNotification result = %s", result)
        return result
    }

    /**
     * Called either from onCreate or from the agree button, so it runs once for each activity
     * instance. Its order matters: the animations and the config fetch request come first, then
     * ADB and emulator reporting, and consent last, which starts the ads path.
     */
    private fun startSplashFlow() {
        AnalyticsTracker.trackEvent(
            Application.getAppContext(), "Splash page opened", null, false
        )
        lottieView = findViewById<LottieAnimationView?>(R.id.lottie_view)
        lottieView?.setRenderMode(RenderMode.AUTOMATIC)
        lottieView?.enableMergePathsForKitKatAndAbove(true)
        startTitleAnimation()

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // With a one-hour minimum fetch interval, fetchAndActivate reuses cached values if the
        // last fetch was less than 3600 s ago. Until a value is activated, the XML defaults set
        // below apply.
        firebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        )
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // The listener is tied to this activity, so it is dropped when the activity stops. A
        // failed fetch only logs and leaves the defaults or earlier activated values in place.
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(
                this
            ) { task: Task<Boolean?> ->
                if (task.isSuccessful()) {
                    val updated = task.getResult()
                    AppLogger.tag("SplashScreen").debug("Config params updated: %s", updated)
                    AppLogger.tag("SplashScreen")
                        .debug(
                            "Fetch and activate succeeded, param = %s",
                            firebaseRemoteConfig.getBoolean(
                                "dont_show_second_intermediate_screen"
                            )
                        )
                    if (isFirstLaunch) {
                        startupToolAction =
                            firebaseRemoteConfig.getString("startup_tool_action")
                    }
                } else {
                    AppLogger.tag("SplashScreen").debug("Fetch failed")
                }
            }

        val mFirebaseAnalytics =
            FirebaseAnalytics.getInstance(Application.getAppContext())

        // ADB_ENABLED falls back to 0 when unset; a value of 1 is reported to both Firebase
        // Analytics and AnalyticsTracker.
        if (Settings.Global.getInt(
                contentResolver, Settings.Global.ADB_ENABLED, 0
            ) == 1
        ) {
            AppLogger.tag("SplashActivity").debug("isAdb")
            mFirebaseAnalytics.logEvent("isAdb", null)
            AnalyticsTracker.reportEvent(
                Application.getAppContext(), "isAdb", null, false
            )
        }

        if (AppHelper.isEmulator()) {
            AppLogger.tag("SplashActivity").debug("isEmulator 1")
            mFirebaseAnalytics.logEvent("isEmulatorOur", null)
            AnalyticsTracker.reportEvent(
                Application.getAppContext(), "isEmulatorOur", null, false
            )
        }

        // Consent runs after the fetch has been requested but possibly before it finishes, so the
        // remote config reads in initializeAds and startMainActivity may see older values.
        initConsentManager()
    }

    /**
     * These action strings are compared for exact equality with incoming intent actions, so they
     * must match the actions that the notifications and shortcuts launching this screen use.
     * EXTRA_YANDEX_PAYLOAD is the extra key read for the push payload.
     */
    companion object {
        private const val NOTIFICATION_ACTION_JUNK_CLEANER = "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_CPU_COOLER =
            "space.cleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE"
        private const val NOTIFICATION_JUNK_CLEANER_NOT_FULLY_OPT = "space.cleaner.JUNK_CLEANER_NOTIFICATION_NOT_FULLY_OPT_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_PHOTO = "space.cleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_LARGE =
            "space.cleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_BATTERY = "beltarix.pro.BATTERY_SAVER_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_THREATS_CHECK = "beltarix.cleaner.THREATS_CHECK_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_CPU_COOLER_SHORTCUT = "space.cleaner.CPU_COOLER_NOTIFICATION_SHORTCUT_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_BATTERY_SHORTCUT = "beltarix.pro.BATTERY_SAVER_SHORTCUT_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_THREATS_CHECK_SHORTCUT = "beltarix.cleaner.THREATS_CHECK_SHORTCUT_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_JUNK_CLEANER_SHORTCUT = "space.cleaner.JUNK_CLEANER_NOTIFICATION_SHORTCUT_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_CHECK_SUSPICIOUS_APPS = "beltarix.cleaner.SUSPICIOUS_CHECK_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_SETTINGS = "beltarix.pro.SETTINGS_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_MIDDLE_SCREEN = "beltarix.MIDDLE_SCREEN_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_NOTIFICATION_CLEANER = "space.cleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE"
        private const val NOTIFICATION_ACTION_CLIPBOARD = "space.cleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE"
        private const val ACTION_YANDEX_PUSH_OPEN = "com.yandex.metrica.push.action.OPEN"
        private const val EXTRA_YANDEX_PAYLOAD = ".extra.payload"
        private const val PRIVACY_URL = "https://app.example/policy.html"
        private const val TERMS_URL = "https://app.example/terms.html"
    }
}
