/*
 * Lists launchable apps so the user can tick which ones to lock, and applies each tick at once.
 * onCreateView wires the views, asks the system to exempt this app from battery optimizations when
 * it is not already exempt, starts the locker service and runs scan. scan builds one element per
 * launcher activity, with already locked packages ticked and placed at the top. Each check change
 * adds the package to, or removes it from, the locked list kept by Utils and then pushes the
 * updated list to the service, so there is no separate save step. A popup menu leads to the screen
 * that replaces the pattern.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppLockerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement
{
    static final String PROTECTED_PACKAGES = "space.cleaner.app_locker.protected_elements";

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.app_locker_fragment_view, container, false);
        root.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        // init visual elements
        elementsAdapter = new OptimizableLinearElementsAdapter(this,
                Arrays.asList(0, 1), R.layout.optimizable_card_element_view);
        elementsList = root.findViewById(R.id.elementsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = root.findViewById(R.id.elementsEmptyView);
        loadingView = root.findViewById(R.id.loadingView);
        cleanButton = root.findViewById(R.id.protectButton);
        cleanButton.setOnClickListener(view -> clean());
        // The string resource takes a count argument, which is filled with 0 when the view is
        // created.
        cleanButton.setText(getString(R.string.appLockerButtonText, 0));

        // The reset icon opens the popup built in showPopupMenu.
        root.findViewById(R.id.ivResetPasswordButton).setOnClickListener(view -> showPopupMenu(view));

        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);

        // isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices skip the
        // exemption request entirely.
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!powerManager.isIgnoringBatteryOptimizations(Application.packageName)) {
                // Opens the system prompt for this one package; it appears each time the view is
                // created while the exemption is missing.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + Application.packageName));
                startActivity(intent);
            }
        }

        // The service is started before the list is scanned; later check changes reach it through
        // Utils.updateLockedAppListInService.
        Utils.startAppLockerService(getContext().getApplicationContext());
        scan();
        onLoaded();

        return root;
    }

    @Override
    protected boolean canShowInterstitial()
    {
        return true;
    }

    @Override
    protected void clean()
    {
    }

    @Override
    public void onElementAdded(OptimizableElement element)
    {}

    @Override
    public void onElementRemoved(OptimizableElement element)
    {}

    /**
     * Fires for each tick or untick; element.key holds the package name set in scan, so the locked
     * list stores package names. The service refresh follows every change, whether a package was
     * added or removed.
     */
    @Override
    public void onElementCheckedStateChanged(final OptimizableElement element, final boolean isChecked) {
        if (isChecked) {
            Utils.addLockedApp(getContext(), element.key);
        } else {
            Utils.removeLockedApp(getContext(), element.key);
        }

        Utils.updateLockedAppListInService(getContext());
    }

    @Override
    public void onElementClicked(OptimizableElement element)
    {}

    @Override
    public String getBoostTitle(Context context)
    {
        return null;
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.APP_LOCKER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.APP_LOCKER_NATIVE;
    }

    @Override
    protected void onRuntimeModeSet(String mode)
    {}

    @Override
    protected void setWorkingLayout() {
        loadingView.setVisibility(View.GONE);
        // An empty adapter, for example when every launcher activity belongs to this app, swaps
        // the list for the empty view.
        if (elementsAdapter.getItemCount() == 0) {
            elementsView.setVisibility(View.GONE);
            elementsEmptyView.setVisibility(View.VISIBLE);
        } else {
            elementsView.setVisibility(View.VISIBLE);
            elementsEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void scan() {
        // The executor body is handed to startScanning; the adapter is cleared first so that a
        // rescan does not duplicate rows.
        scanningExecutor = new FragmentExecutor() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onExecute() {
                elementsAdapter.clear();
                List<OptimizableElement> list = new ArrayList<>();

                PackageManager pm = getContext().getPackageManager();
                Intent main = new Intent(Intent.ACTION_MAIN, null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only activities with ACTION_MAIN and CATEGORY_LAUNCHER are returned, so apps
                // without a launcher entry are never listed. A package with two launcher
                // activities yields two rows with the same key.
                List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);

                // Sorting by display label before the loop keeps the unlocked apps in alphabetical
                // order.
                Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));

                List<String> protectedList = Utils.getLockedAppList(getContext());

                for (int i=0; i<launchables.size();i++){
                    // This app itself is never offered for locking.
                    if (!launchables.get(i).activityInfo.packageName.equals(Application.packageName)) {
                        OptimizableElement element = new OptimizableElement(
                                launchables.get(i).loadIcon(getContext().getPackageManager()),
                                launchables.get(i).loadLabel(getContext().getPackageManager()).toString(),
                                null, launchables.get(i).activityInfo.packageName, 0L,
                                false, null);
                        // Inserting at index 0 reverses the order of locked apps: with sorted
                        // labels A, B, C where A and C are locked, the list grows [A], then [A,
                        // B], then [C, A, B].
                        if (protectedList.contains(launchables.get(i).activityInfo.packageName)){
                            // add to the top
                            element.selected = true;
                            list.add(0, element);
                        } else {
                            list.add(element);
                        }
                    }
                }

                // All rows are added in one call after the loop rather than one by one.
                elementsAdapter.addAll(list);
            }
        };
        startScanning();
    }

    private void showPopupMenu(View v) {

        final PopupMenu popup = new PopupMenu(getContext(),v);

        popup.inflate(R.menu.app_lock_popup_settings);

        popup.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {

                case R.id.changeGraphicalKey:

                    if (getFragmentManager() != null) {
                        // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the
                        // whole back stack, including this fragment, is popped before the pattern
                        // screen opens.
                        getFragmentManager().popBackStack(null, 1);

                        Bundle bundle = new Bundle();
                        // GO_TO_APP_LOCK makes SetPatternPasswordFragment reopen this list once a
                        // pattern has been saved.
                        bundle.putInt(SetPatternPasswordFragment.GO_TO_NEXT,
                                SetPatternPasswordFragment.GO_TO_APP_LOCK);

                        openFragment(getFragmentManager(), new SetPatternPasswordFragment(), bundle);
                    }
                    return true;

                default:
                    // Returning false leaves any other menu item unhandled.
                    return false;
            }
        });

        popup.setOnDismissListener(menu -> {
        });

        popup.show();
    }

}
