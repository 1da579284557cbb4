/*
 * Shows the charging state and, once loaded, the number of apps that can be optimised, inside
 * ChargingStateActivity. Its views are filled from the activity-scoped
 * OptimizableElementsViewModel. Charge results go to bindChargeInfo and the element list goes to
 * showElements. Both observers are bound to the view lifecycle, so updates stop when the view is
 * destroyed. The close and clean buttons report back to the host through
 * ChargingStateDialogListener, which onAttach requires the host to implement.
 */
package com.beltarix.pro.chargingState;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.model.ItemModel;
import app.viewmodel.OptimizableElementsViewModel;

public class ChargingStateDialogFragment extends Fragment {

    private ChargingStateDialogListener listener;
    private Button cleanButton;
    private TextView titleText;
    private TextView subtitleText;
    private LottieAnimationView chargeAnimation;
    private TextView countText;
    private TextView timeText;
    private TextView percentText;
    private View elementsContainer;
    protected View progressBar;
    /**
     * Stays null until showElements receives a list; onCleanClicked only launches optimisation
     * when it is non-empty.
     */
    private List<OptimizableElement> elements = null;
    private View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isAdded()) {
            return;
        }
        // Scoped to the activity so this fragment sees the same instance that
        // ChargingStateActivity writes to.
        OptimizableElementsViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(OptimizableElementsViewModel.class);
        viewModel.getResults().observe(getViewLifecycleOwner(), this::bindChargeInfo);
        viewModel.getElements().observe(getViewLifecycleOwner(), this::showElements);

    }


    /**
     * The health text goes into the title view and the charge source into the subtitle view. Each
     * is capitalised on its first character, with the unknown string substituted when empty.
     */
    private void bindChargeInfo(ItemModel item) {
        if (item == null) {
            return;
        }
        StringBuilder temp = new StringBuilder(TextUtils.isEmpty(item.description) ? getString(R.string.unknown) : item.description);
        temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
        this.titleText.setText(temp.toString());

        temp.setLength(0);
        temp.append(TextUtils.isEmpty(item.title) ? getString(R.string.unknown) : item.title);
        temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
        this.subtitleText.setText(temp.toString());
        this.percentText.setText(String.format(Locale.US, "%d%%", item.count));

        // Maps percent onto the animation range capped at 0.6611 in onCreateView: 100% gives
        // 0.6611 and 50% gives 0.33055.
        this.chargeAnimation.setProgress(item.count * 0.006611f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            // computeChargeTimeRemaining returns a duration in milliseconds. Formatting it in UTC
            // makes HH:mm read as hours and minutes with no time-zone offset, so 5,400,000 ms
            // shows as 01:30. A negative value means no estimate and shows "--".
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            BatteryManager batteryManager = (BatteryManager) getActivity().getSystemService(
                    Context.BATTERY_SERVICE);
            long timeRemaining = batteryManager.computeChargeTimeRemaining();
            this.timeText.setText(timeRemaining < 0 ? "--"
                    : String.format(Locale.US, "%s", sdf.format(timeRemaining)));
        } else {
            this.timeText.setText("--");
        }
    }


    /**
     * Stores the list for onCleanClicked and shows the count, container and button, which are
     * otherwise left in their layout state.
     */
    private void showElements(List elements) {
        if (elements != null) {
            showElementsViews();
            countText.setText(ChargingStateDialogFragment.this.getString(R.string.charging_apps_found,
                    elements.size()));
            this.elements = elements;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a clearer message when the host activity does not implement the
            // listener.
            listener = (ChargingStateDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ChargingStateDialogListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_charging_state,
                null);
        chargeAnimation = rootView.findViewById(R.id.charging_animation);
        // Limits playback to the first 0.6611 of the animation, the same factor bindChargeInfo
        // scales the percent by.
        chargeAnimation.setMinAndMaxProgress(0, 0.6611f);

        rootView.findViewById(R.id.btnClose).setOnClickListener(
                this::onCloseClicked);

        ((TextView) rootView.findViewById(R.id.charging_clean_button)).setText(R.string.charging_optimize);

        rootView.findViewById(R.id.charging_clean_button).setOnClickListener(
                this::onCleanClicked);
        // The clock is set once, when the view is created, in the device's default time zone, and
        // is not updated afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String currentDateTimeString = String.format(Locale.US, "%s",
                sdf.format(new Date(System.currentTimeMillis())));
        ((TextView) rootView.findViewById(R.id.charging_clock)).setText(currentDateTimeString);
        this.timeText = rootView.findViewById(R.id.charging_time_remaining);
        this.percentText = rootView.findViewById(R.id.charging_percent);
        this.titleText = rootView.findViewById(R.id.charging_title);
        this.subtitleText = rootView.findViewById(R.id.charging_subtitle);
        this.elementsContainer = rootView.findViewById(R.id.charging_elements);
        this.countText = rootView.findViewById(R.id.charging_elements_count);
        this.cleanButton = rootView.findViewById(R.id.charging_clean_button);

        this.progressBar = rootView.findViewById(R.id.charging_progress);
        ((ProgressBar) this.progressBar).getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.charging_progress_tint),
                        android.graphics.PorterDuff.Mode.SRC_IN);

        return rootView;
    }

    /**
     * The listener is null after onDetach, so a late click does nothing.
     */
    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onDismissRequested(ChargingStateDialogFragment.this);
        }
    }

    /**
     * With elements present, starts SplashScreen in a new task with the battery-saver action and
     * asks the host to dismiss. In every case onDialogAction is then reported.
     */
    private void onCleanClicked(View view) {
        if (this.elements != null && !this.elements.isEmpty()) {
            Intent forceOptimise = new Intent(getContext(), SplashScreen.class);
            forceOptimise.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            forceOptimise.setAction("beltarix.pro.BATTERY_SAVER_ACTION_TYPE");
            startActivity(forceOptimise);
            if (listener != null) {
                listener.onDismissRequested(ChargingStateDialogFragment.this);
            }
        }
        if (listener != null) {
            listener.onDialogAction(ChargingStateDialogFragment.this);
        }
    }

    private void showElementsViews() {
        this.elementsContainer.setVisibility(View.VISIBLE);
        this.countText.setVisibility(View.VISIBLE);
        this.cleanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Fields other than rootView still point at the old views until onCreateView assigns them
        // again.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment does not call into an activity it is no longer attached to.
        this.listener = null;
        super.onDetach();
    }

    /**
     * Implemented by ChargingStateActivity: onDismissRequested finishes the activity, and
     * onDialogAction is reported after every clean-button press.
     */
    public  interface ChargingStateDialogListener {

        void onDialogAction(@NonNull Fragment dialog);

        void onDismissRequested(@NonNull Fragment dialog);

    }
}
