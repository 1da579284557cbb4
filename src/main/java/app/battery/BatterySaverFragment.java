/*
 * Shows the device's battery level, temperature, health and capacity, and lists optimizable apps
 * in a three-column grid that the user can "optimize". onCreateView wires the views, reads the
 * battery data once, obtains activity-scoped view models, optionally sets up an MREC banner chosen
 * by remote config, and then starts the scan. The scan's background task adds every app not
 * cleared in the last five minutes to the adapter. The cleaning task writes a clear timestamp for
 * each selected app into the same private preferences file the scan reads. Ad callbacks send
 * analytics events, and the two failure callbacks switch between the list and the empty view based
 * on the adapter's item count.
 */
package app.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.yandex.metrica.AdRevenue;
import com.yandex.metrica.YandexMetrica;

import analytics.revenue.AdPlacement;
import analytics.revenue.AnalyticsUtils;

import elements.ElementAdapter;
import elements.ElementListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.completion.ConfirmDialogData;

import app.analytics.AppHelper;
import app.analytics.AnalyticsTracker;
import app.analytics.FeatureTracker;

import app.home.CardToolModels;

import app.viewmodel.CardToolsViewModel;
import app.viewmodel.ResultCode;
import app.viewmodel.CounterViewModel;

import app.cleanup3.InteractionWithNDaysDBVM;
import app.cleanup3.PlanDetailViewModelFactory;

/**
 * Cleaning screen for the battery saver. The base class holds the adapter, the task fields and the
 * result views that this class fills in. The class also acts as the element listener for the
 * adapter and as the banner's ad and revenue listener.
 */
public class BatterySaverFragment extends
        CleaningFragment<ElementAdapter> implements ElementListener, MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * These four text views are filled once in onCreateView from the result of readBatteryInfo.
     */
    private TextView percentText;
    private TextView temperatureText;
    private TextView healthText;
    private TextView capacityText;
    /**
     * Holds the inflated fragment_battery layout and is set back to null in onDestroyView.
     */
    private View rootView;
    /**
     * Obtained from the activity's ViewModelProvider, so it is scoped to the activity rather than
     * to this fragment's view.
     */
    private CardToolsViewModel cleanViewModel;
    /**
     * Created only when the running application is the app's Application subclass. If it stays
     * null, the offer call in runCleaningFlow throws, and the surrounding catch lets the flow go
     * on.
     */
    private InteractionWithNDaysDBVM batteryViewModel;
    /**
     * Assigned only when showMrec is true, and destroyed in onDestroyView.
     */
    private MaxAdView adView;
    /**
     * Read from the remote config key show_battery_mrec in onCreateView. It also selects the
     * branch taken in updateResultViews.
     */
    private boolean showMrec;

    /**
     * This placement is passed as the feature type in the completion arguments built by the
     * cleaning task.
     */
    protected AdPlacement getFeatureType() {
        return AdPlacement.BATTERY_SAVER;
    }

    /**
     * Returns 0 for a null context or a key that was never saved. Such an element therefore counts
     * as cleared long ago and always passes the five-minute filter in loadElements.
     */
    private long getClearedTime(Context context, String key) {
        long result = 0;
        if (context != null) {
            // The file name must match the one used in saveClearedTime, or the scan would never
            // see the saved timestamps.
            SharedPreferences pref = context.getSharedPreferences("space.cleaner.battery_saver.cleared_elements", Context.MODE_PRIVATE);
            result = pref.getLong(key, 0);
        }
        return result;
    }

    /**
     * The element callbacks do nothing here. runCleaningFlow reads the current selection straight
     * from the adapter through getSelectedElements.
     */
    @Override
    public void onElementRemoved(OptimizableElement element) {

    }

    @Override
    public void onElementUpdated(OptimizableElement element) {

    }

    @Override
    public void onElementToggled(OptimizableElement element, boolean selected) {

    }

    @Override
    public void onElementDeselected(OptimizableElement element) {

    }

    // reads the battery capacity through the hidden PowerProfile class
    private Double getBatteryCapacity() {

        // The PowerProfile is built by reflection with the application context, and its
        // getBatteryCapacity result is unboxed to a double. Any failure, such as a missing class
        // or method, is printed and leaves the result at 0, which readBatteryInfo shows as "----
        // mAh".
        Object mPowerProfile_ = null;
        double batteryCapacity = 0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(Application.getAppContext());
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }

    private BatteryData readBatteryInfo(Context batteryReceiver) {

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later updates.
        Intent batteryStatus = batteryReceiver.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level, scale, health, temp;
        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Converts the raw level to a percentage and rounds it. For example, level 45 with scale
        // 50 gives 0.9 × 100 = 90.
        level = Math.round(((float) level / (float) scale) * 100.0f);

        health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_UNKNOWN);

        // The temperature extra is in tenths of a degree Celsius, and integer division drops the
        // fraction. For example, 287 becomes 28.
        temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

        boolean isPresent = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        String healthText = "";
        // The health switch runs only when a battery is present. A health value that no case
        // matches leaves healthText as an empty string.
        if (isPresent) {
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN: {
                    healthText = getString(R.string.battery_health_unknown);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_GOOD: {
                    healthText = getString(R.string.battery_health_good);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                    healthText = getString(R.string.battery_health_overheat);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_DEAD: {
                    healthText = getString(R.string.battery_health_dead);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: {
                    healthText = getString(R.string.battery_health_over_voltage);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                    healthText = getString(R.string.battery_health_unspecified_failure);
                    break;
                }

                case BatteryManager.BATTERY_HEALTH_COLD: {
                    healthText = getString(R.string.battery_health_cold);
                    break;
                }
            }
        } else {
            healthText = getString(R.string.battery_health_missing);
        }

        String capacityText = "";

        // The capacity is truncated to whole mAh. For example, 3000.7 shows as "3000 mAh", while 0
        // from a failed lookup shows as "---- mAh".
        int batteryCapacity = getBatteryCapacity().intValue();
        if (batteryCapacity > 0) {
            capacityText = batteryCapacity + " mAh";
        } else {
            capacityText = "---- mAh";
        }

        // The arguments are in the order level percent, temperature, health text, capacity text,
        // which are the same values onCreateView reads back through the getters.
        return new BatteryData(level, temp, healthText, capacityText);
    }

    /**
     * Writes the clear time that getClearedTime reads. Removals in a single editor are applied
     * before puts, so the new value is what remains. apply() writes to disk asynchronously.
     */
    private void saveClearedTime(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences("space.cleaner.battery_saver.cleared_elements", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public void navigateBack() {
        // Back presses are ignored while the cleaning task is running.
        if (isCleaning()) return;

        // ask for confirmation before leaving while elements are still listed
        if (isDismissable() || adapter == null || adapter.getItemCount() == 0) {
            super.navigateBack();
        } else {
            showDialog(new ConfirmDialogData(getString(R.string.optimization), getString(R.string.canceling_dialog_message), getString(R.string.cancel_optimization), 4));
        }
    }

    @Override
    protected void updateResultViews() {
        // With the MREC enabled, the default result handling runs, then the button and ad are
        // shown and enabled.
        if (showMrec) {
            // In both branches the base result handling runs first, and only the MREC branch then
            // shows and enables the action button and the banner.
            super.updateResultViews();
            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            if (actionButton != null) {
                actionButton.setEnabled(true);
            }
        } else {
            super.updateResultViews();
        }
    }

    /**
     * The view with id clean leads back through navigateBack rather than starting a clean.
     */
    private void onCleanClick(View view) {
        navigateBack();
    }

    /**
     * The action button starts the cleaning flow directly.
     */
    private void onRetryClick(View view) {
        runCleaningFlow();
    }

    /**
     * Observed from the activity-scoped CounterViewModel, and compared against the ordinals of
     * ResultCode. RESULT_OK runs the clean only while the action button is enabled.
     * RESULT_CANCELED marks the screen dismissable, so navigateBack leaves without the dialog.
     * Null and any other codes are ignored.
     */
    private void onCleanResult(Integer resultCode) {
        if (resultCode != null) {
            if (resultCode == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (resultCode == ResultCode.RESULT_CANCELED.ordinal()) {
                setDismissable(true);
                navigateBack();
            }
        }
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void onRuntimeMode(String mode) {

    }

    /**
     * This native placement goes into the completion arguments next to the feature placement.
     */
    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.BATTERY_SAVER_NATIVE;
    }

    @Override
    protected void runCleaningFlow() {
        // Starts the cleaning flow by recording the feature use, then updates the two view models,
        // logs the click and runs the task.
        FeatureTracker.track(getContext(), FeatureTracker.FeatureType.BATTERY_SAVER);

        // Both offers share one try block. If the first one throws, the tool-state update is
        // skipped, but the cleaning still goes ahead.
        try {
            batteryViewModel.getIntents().offer(new InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(2));
            cleanViewModel.getIntents().offer(new CardToolsViewModel.CardToolIntent.SetToolState(CardToolModels.CardToolType.BATTERY_SAVER, false));
        } catch (Exception ex) {

        }

        Map<String, Object> map = new HashMap<>();
        map.put("Battery_Saver", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", map, false);
        // doWork gives every selected element the same timestamp, so all of them drop out of scans
        // for the next five minutes.
        cleanTask = new BackgroundTask() {

            @Override
            public void doWork() {
                long currentTime = System.currentTimeMillis();

                for (OptimizableElement element : ((ElementAdapter) adapter).getSelectedElements()) {
                    saveClearedTime(getContext(), element.key, currentTime);

                    // The cancel check comes after each save, so the element being handled when
                    // cancellation arrives is still stamped. The screen is then left
                    // non-dismissable.
                    if (isCancelled()) {
                        setDismissable(false);
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Marking the screen dismissable before the completion screen appears makes later
                // back presses skip the confirmation dialog.
                setDismissable(true);
                showNotificationCompletion(new CompletionArgs("", "", 0, "battery.json", -1, false,
                        getFeatureType(), createCompletionData(), R.drawable.bg_fast_clean, new CompletionFragmentData(R.drawable.bg_fast_clean, getString(R.string.done), getString(R.string.optimization_is_finished)), "battery"));
            }

        };
        startCleaning();
    }

    /**
     * Items are added to the adapter, so the adapter must exist before this runs.
     */
    protected void loadElements() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Example of the filter below: an app cleared at time T is skipped at T+4 min,
                // because T+5 min < T+4 min is false, and shown again at T+6 min. An app never
                // cleared gives 0 + 300000, which is below any current time.
                long time = System.currentTimeMillis();

                for (OptimizableElement element : AppHelper.getOptimizableApps(getContext())) {
                    // skip elements cleared within the last five minutes
                    if (getClearedTime(getContext(), element.key) + (5 * 60 * 1000) < time) {
                        ((ElementAdapter) adapter).addItem(element);
                    }

                    // Checked after each element, so items already added stay in the adapter when
                    // the scan is cancelled.
                    if (isCancelled()) {
                        return;
                    }
                }
            }
        };
        startScanning();
    }

    /**
     * This and the following ad callbacks only send analytics events, except the two failure
     * handlers. Latency is truncated to whole seconds, so 1800 ms is reported as 1.
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("latencyInSec", TimeUnit.MILLISECONDS.toSeconds(maxAd.getRequestLatencyMillis()));
        map.put("adNetworkName", maxAd.getNetworkName());

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "ADS Loaded (MREC)", map, false);
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", s);
        map.put("latencyInSec", TimeUnit.MILLISECONDS.toSeconds(maxError.getRequestLatencyMillis()));
        map.put("error_code", maxError.getCode());
        map.put("error_message", maxError.getMessage());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "ADS Failed (MREC)", map, false);
        // When the banner fails to load, the list or the empty view is shown depending on whether
        // the scan has added any items.
        if (adapter.getItemCount() == 0) {
            if (resultsView != null) {
                resultsView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (resultsView != null) {
                resultsView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility switch as onAdLoadFailed, with the event tagged with the Battery placement.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("placement", "Battery");
        map.put("latencyInSec", TimeUnit.MILLISECONDS.toSeconds(maxError.getRequestLatencyMillis()));
        map.put("error_code", maxError.getCode());
        map.put("error_message", maxError.getMessage());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC DisplayFailed", map, false);
        if (adapter.getItemCount() == 0) {
            if (resultsView != null) {
                resultsView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (resultsView != null) {
                resultsView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The display, click, hide, expand and collapse callbacks each send one event with the ad unit
     * and network name. The display and click events also carry the Battery placement.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("placement", "Battery");
        map.put("adNetworkName", maxAd.getNetworkName());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC Displayed", map, false);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("placement", "Battery");
        map.put("adNetworkName", maxAd.getNetworkName());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC Clicked ", map, false);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("adNetworkName", maxAd.getNetworkName());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC Hidden ", map, false);
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("adNetworkName", maxAd.getNetworkName());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC Expanded", map, false);
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", maxAd.getAdUnitId());
        map.put("adNetworkName", maxAd.getNetworkName());
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "MREC Collapsed", map, false);
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // The whole body sits in a try with an empty catch, so a reporting error never reaches the
        // ad SDK. It returns early when there is no ad or the fragment is not attached to an
        // activity.
        try {
            if (ad == null) {
                return;
            }

            Context context = getActivity();
            if (context == null) {
                return;
            }

            // A negative revenue is logged as a plain event and is not sent to any revenue report.
            if (ad.getRevenue() < 0) {
                AnalyticsTracker.INSTANCE.reportEvent(context.getApplicationContext(), "AppLovin MREC revenue = " + ad.getRevenue(), null, false);
                return;
            }

            /* the below implementation is responsible for reporting AppLovin paid revenue to AppMetrica SDK */

            String adNetworkName = ad.getNetworkName();
            // When the network name is empty, "appLovin" is used, and this fallback also feeds the
            // ad_source value below.
            if (TextUtils.isEmpty(adNetworkName)) {
                adNetworkName = "appLovin";
            }

            // BigDecimal.valueOf uses the double's shortest string form, so a revenue of 0.0025
            // stays exactly 0.0025.
            AdRevenue adRevenue = AdRevenue.newBuilder(BigDecimal.valueOf(ad.getRevenue()), Currency.getInstance("USD"))
                    .withAdNetwork(adNetworkName)
                    .withAdPlacementId("Battery")
                    .withAdPlacementName(ad.getNetworkPlacement())
                    .withAdType(com.yandex.metrica.AdType.MREC)
                    .withAdUnitId(ad.getAdUnitId())
                    .withAdUnitName(ad.getAdUnitId())
                    .withPrecision(ad.getRevenuePrecision())
                    .build();

            YandexMetrica.getReporter(context.getApplicationContext(), "YOUR_APPMETRICA_API_KEY").reportAdRevenue(adRevenue);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            Bundle params = new Bundle();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_source", adNetworkName);
            params.putString("ad_format", ad.getFormat().getLabel());
            params.putString("ad_unit_name", ad.getAdUnitId());
            params.putDouble("value", ad.getRevenue());
            params.putString("currency", "USD");
            params.putString("precision", ad.getRevenuePrecision());
            firebaseAnalytics.logEvent("ad_impression", params);
            // The same Bundle is reused, so paid_ad_impression carries every ad_impression field
            // plus valuemicros. For example, a revenue of 0.0025 gives "2500.0".
            params.putString("valuemicros", String.valueOf(ad.getRevenue() * 1E06));
            firebaseAnalytics.logEvent("paid_ad_impression", params);
            // Both helpers get the same revenue in USD after the two Firebase events are logged.
            AnalyticsUtils.logLtv(context.getApplicationContext(), ad.getRevenue(), "USD");
            AnalyticsUtils.logRevenue(context.getApplicationContext(), ad.getRevenue(), "USD");

        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery, container, false);

        // The screen starts non-dismissable, so leaving with items still listed asks for
        // confirmation until a clean finishes or is cancelled.
        setDismissable(false);

        rootView.findViewById(R.id.clean).setOnClickListener(this::onCleanClick);

        temperatureText = rootView.findViewById(R.id.temperature);
        healthText = rootView.findViewById(R.id.health);
        capacityText = rootView.findViewById(R.id.capacity);

        // The battery values are read once when the view is created, and are not updated while the
        // screen stays open.
        BatteryData batteryData = readBatteryInfo(rootView.getContext());
        temperatureText.setText(getString(R.string.batteryTemperature, batteryData.getTemperature()));
        healthText.setText(batteryData.getBatteryHealth());
        capacityText.setText(batteryData.getCapacity());

        percentText = rootView.findViewById(R.id.percentText);
        percentText.setText(batteryData.getBatteryPercent() + "%");

        // The fragment itself is passed as the adapter's element listener.
        adapter = new ElementAdapter(this);
        final int SPAN_COUNT = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);

        // Every position takes one span, so each row holds exactly three items.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Item offsets are in pixels, so each item gets 4 px of space above it regardless
                // of screen density.
                outRect.top = 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The recycler doubles as the results view, which the base class and the ad failure
        // handlers toggle against the empty view.
        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.empty);
        progressView = rootView.findViewById(R.id.progressView);
        actionButton = rootView.findViewById(R.id.action);
        actionButton.setOnClickListener(this::onRetryClick);

        cleanViewModel = new ViewModelProvider(requireActivity()).get(CardToolsViewModel.class);

        // The app database DAOs and repositories come from the Application subclass and are passed
        // into the factory for the day-plan view model.
        if (requireActivity().getApplication() instanceof Application) {
            PlanDetailViewModelFactory viewModelFactory = new PlanDetailViewModelFactory(
                    ((Application) requireActivity().getApplication()).getDatabase().totalInfoDao(),
                    ((Application) requireActivity().getApplication()).getDatabase().nDaysPlanDao(),
                    ((Application) requireActivity().getApplication()).getDatabase().appRepository(),
                    ((Application) requireActivity().getApplication()).getDatabase().dayListRepository()
            );
            batteryViewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(InteractionWithNDaysDBVM.class);
        }

        if (isAdded()) {
            // Bound to the view lifecycle owner, so the result observer stops when the view is
            // destroyed and is added again with the next view.
            new ViewModelProvider(requireActivity()).get(CounterViewModel.class).getResultCode().observe(getViewLifecycleOwner(), this::onCleanResult);
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // getBoolean returns false when the key has no value, so the banner stays off by default.
        showMrec = remoteConfig.getBoolean("show_battery_mrec");
        if (showMrec) {
            rootView.findViewById(R.id.mrec_cardView).setVisibility(View.GONE);
            adView = rootView.findViewById(R.id.mrec_adView);
            adView.setListener(this);
            adView.setRevenueListener(this);
            // The ad is requested only if the ad SDK is already initialized. Otherwise the banner
            // view is set up without a load call here.
            if (AppLovinSdk.getInstance(Application.getAppContext()).isInitialized()) {
                adView.loadAd();
            }
        }


        // Scanning starts only after the adapter and views are set, because the scan adds items
        // to the adapter.
        loadElements();

        handleRuntimeMode();

        // The screen-opened event is sent on every view creation, including recreation after
        // onDestroyView.
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Battery Saver Screen Opened", null, false);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Drops the click listener and the base-class view references so the destroyed view tree
        // is no longer held.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }

        recyclerView = null;
        emptyView = null;
        resultsView = null;

        if (adapter != null) {
            // The adapter object is kept but emptied, and the next onCreateView replaces it with a
            // new one.
            adapter.clear();
        }
        if (adView != null) {
            // The banner is destroyed before super.onDestroyView, while adView still points at it.
            adView.destroy();
        }

        rootView = null;

        super.onDestroyView();
    }
}
