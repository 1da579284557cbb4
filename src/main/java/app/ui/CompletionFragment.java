/*
 * Screen asking the user to grant storage access. It is built from required arguments (title and
 * icon) and optional texts, shows the OptionsProvider rows, and its grant button starts the
 * platform permission flow. onResume rechecks permission each time the screen returns to the
 * front, for example after the settings screen, and once access is held sets the shared counter to
 * 1 and navigates back. An analytics event is recorded when the view is created.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.safedk.android.utils.Logger;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;

import app.completion.BackStackMode;
import app.completion.BaseNavFragment;

import app.viewmodel.CounterViewModel;

public class CompletionFragment extends BaseNavFragment {
    /**
     * Activity-scoped view model, obtained in onAttach so it exists before onResume uses it.
     */
    private CounterViewModel viewModel;

    /**
     * On API 30 and above, opens the system screen for all-files access unless access is already
     * held. If that screen cannot be started, falls back to the general all-files access list, then
     * to the app details settings screen. Below API 30,
     * requests WRITE_EXTERNAL_STORAGE at runtime with request code 2.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!AppHelper.hasAllFilesAccess()) {
                // The app's own package URI, so the settings screens open for this app.
                Uri uri = Uri.parse("package:com.beltarix.pro");

                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri);

                    safedkFragmentStartActivity(this, intent);
                } catch (Exception e) {
                    try {
                        safedkFragmentStartActivity(this, new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    } catch (Exception e2) {
                        try {
                            safedkFragmentStartActivity(this, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else {
            // The request is made through the activity, so the result callback goes to the
            // activity rather than this fragment.
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }

    }

    private void onDoneClicked(View view) {
        this.navigateBack();
    }

    private void onGrantClicked(View view) {
        this.requestStoragePermission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the host activity, so this fragment shares the counter with other screens of
        // that activity.
        this.viewModel = (CounterViewModel)(new ViewModelProvider(this.requireActivity())).get(CounterViewModel.class);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completion, container, false);
        // Arguments are mandatory: missing arguments, a missing title or a non-positive icon id
        // all throw.
        if (this.getArguments() == null) {
            throw new RuntimeException("Can't create completion activity. Arguments are not set");
        } else {
            view.findViewById(R.id.done_button).setOnClickListener(this::onDoneClicked);
            String viewTitle = this.getArguments().getString("ViewTitleExtra");
            if (viewTitle == null) {
                throw new RuntimeException("Can't create completion activity. Title is not set");
            } else {
                ((TextView)view.findViewById(R.id.title)).setText(viewTitle);
                int iconId = this.getArguments().getInt("ViewIconExtra");
                // getInt returns 0 for a missing key, so an absent icon also fails this check.
                if (iconId <= 0) {
                    throw new RuntimeException("Can't create completion activity. Icon is not set");
                } else {
                    ((ImageView)view.findViewById(R.id.top_icon)).setImageResource(iconId);
                    String largeTitle = this.getArguments().getString("ViewLargeTitleExtra");
                    if (largeTitle == null) {
                        largeTitle = "";
                    }

                    ((TextView)view.findViewById(R.id.big_title)).setText(largeTitle);
                    // The title panel is hidden unless ViewTitlePanel is true.
                    boolean showTitlePanel = this.getArguments().getBoolean("ViewTitlePanel", false);
                    view.findViewById(R.id.title_panel).setVisibility(showTitlePanel ? View.VISIBLE : View.GONE);
                    String titlePanelMsg = this.getArguments().getString("TitlePanelMsgExtra");
                    if (titlePanelMsg == null) {
                        titlePanelMsg = "";
                    }

                    ((TextView)view.findViewById(R.id.title_panel_msg)).setText(titlePanelMsg);
                    String buttonTitle = this.getArguments().getString("ButtonTitleExtra");
                    Button grantButton = view.findViewById(R.id.grant_button);
                    if (buttonTitle == null) {
                        buttonTitle = "";
                    }

                    grantButton.setText(buttonTitle);
                    grantButton.setOnClickListener(this::onGrantClicked);
                    FrameLayout adMarker = view.findViewById(R.id.adUtilityContainer);
                    // maxAd comes from BaseNavFragment; the ad container is visible only while it
                    // is non-null.
                    if (this.maxAd != null) {
                        adMarker.setVisibility(View.VISIBLE);
                    } else {
                        adMarker.setVisibility(View.GONE);
                    }

                    // A new adapter with the four fixed options is built each time the view is
                    // created.
                    CompletionAdapter adapter = new CompletionAdapter();
                    adapter.addItems(OptionsProvider.getOptions(this.getContext()));
                    RecyclerView optionsList = view.findViewById(R.id.recyclerView);
                    optionsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
                    optionsList.setAdapter(adapter);
                    AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Allow Access Screen Opened", null, false);
                    return view;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so granting access in settings and returning closes this screen.
        if (AppHelper.hasStoragePermission(this.getContext())) {
            // The back behaviour is set before navigateBack so the navigation uses pop-back mode.
            this.setBackBehavior(BackStackMode.POP_BACK);
            this.viewModel.setFirstCounter(1);
            this.navigateBack();
        }

    }

    /**
     * Logs the call and then starts the activity; a null intent is ignored, and exceptions from
     * startActivity reach the caller, which is what drives the fallback chain in
     * requestStoragePermission.
     */
    public static void safedkFragmentStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        fragment.startActivity(intent);
    }
}
